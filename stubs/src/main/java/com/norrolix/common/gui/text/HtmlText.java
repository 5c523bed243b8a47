/* Stand-in for the maker's GUI library class HtmlText: a StyledText that renders a little HTML with clickable links. */
package com.norrolix.common.gui.text;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.norrolix.common.gui.util.ColorFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class HtmlText extends StyledText {
	private static final Pattern TAG = Pattern.compile("<(/?)(\\w+)([^>]*)>");
	private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>/]+))");

	private record Link(int start, int end, String href) {
	}

	private final List<Link> links = new ArrayList<Link>();
	private boolean underlineForHyperlink;
	private String source = "";

	public HtmlText(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.MouseUp, e -> {
			Link link = e.button == 1 ? linkAt(e) : null;
			if (link != null) {
				openLink(link.href());
			}
		});
		addListener(SWT.MouseMove, e -> setCursor(linkAt(e) == null ? null : getDisplay().getSystemCursor(SWT.CURSOR_HAND)));
	}

	public boolean isUnderlineForHyperlink() {
		return underlineForHyperlink;
	}

	public void setUnderlineForHyperlink(boolean underline) {
		underlineForHyperlink = underline;
		setText(source);
	}

	/** Called when a link is clicked. */
	public void openLink(String href) {
	}

	/** Text holding "<html>" is rendered (b, br, p, a href, font color); other text is shown as is. */
	@Override
	public void setText(String text) {
		source = text == null ? "" : text;
		links.clear();
		if (!source.toLowerCase().contains("<html>")) {
			super.setText(source);
			return;
		}
		StringBuilder out = new StringBuilder();
		List<StyleRange> ranges = new ArrayList<StyleRange>();
		Deque<Color> colors = new ArrayDeque<Color>();
		int bold = 0;
		int linkStart = -1;
		String href = null;
		Matcher m = TAG.matcher(source);
		int pos = 0;
		while (pos < source.length()) {
			boolean found = m.find(pos);
			String run = decode(source.substring(pos, found ? m.start() : source.length()).replaceAll("\\s+", " "));
			if (!run.isEmpty()) {
				boolean link = href != null && isUnderlineForHyperlink();
				if (bold > 0 || !colors.isEmpty() || link) {
					StyleRange r = new StyleRange(out.length(), run.length(), colors.peek(), null, bold > 0 ? SWT.BOLD : SWT.NORMAL);
					r.underline = link;
					ranges.add(r);
				}
				out.append(run);
			}
			if (!found) {
				break;
			}
			pos = m.end();
			boolean close = !m.group(1).isEmpty();
			String attrs = m.group(3);
			switch (m.group(2).toLowerCase()) {
				case "b", "strong" -> bold = Math.max(0, bold + (close ? -1 : 1));
				case "br" -> out.append('\n');
				case "p" -> {
					if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
						out.append('\n');
					}
				}
				case "a" -> {
					if (close && href != null && out.length() > linkStart) {
						links.add(new Link(linkStart, out.length(), href));
					}
					href = close ? null : attr(attrs, "href");
					linkStart = out.length();
				}
				case "font" -> {
					if (close) {
						colors.poll();
					} else {
						colors.push(color(attr(attrs, "color"), colors.peek()));
					}
				}
				default -> {
				}
			}
		}
		super.setText(out.toString());
		setStyleRanges(ranges.toArray(new StyleRange[0]));
	}

	private Link linkAt(Event e) {
		for (Link link : links) {
			if (getTextBounds(link.start(), link.end() - 1).contains(e.x, e.y)) {
				return link;
			}
		}
		return null;
	}

	private static String attr(String attrs, String name) {
		Matcher m = ATTR.matcher(attrs);
		while (m.find()) {
			if (m.group(1).equalsIgnoreCase(name)) {
				return decode(m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
			}
		}
		return null;
	}

	private static Color color(String value, Color fallback) {
		try {
			int rgb = Integer.parseInt(value.substring(1), 16);
			return value.length() == 7 && value.charAt(0) == '#' ? ColorFactory.getColor(rgb >> 16, (rgb >> 8) & 255, rgb & 255) : fallback;
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static String decode(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
	}
}

/* Stand-in for a database (type DB) service model: its instance settings and start model (open/mount). */
package com.norrolix.tool.model;

public class OsInstanceService extends OsService {
	private Item item = new Item();
	private OsServiceModel serviceModel = new OsServiceModel(1);

	public Item getItem() { return item; }
	public void setItem(Item item) { this.item = item; }
	public OsServiceModel getServiceModel() { return serviceModel; }
	public void setServiceModel(OsServiceModel serviceModel) { this.serviceModel = serviceModel; }

	/** 1 open, 2 mount. */
	public static class OsServiceModel {
		private int model;

		public OsServiceModel(int model) { this.model = model; }
		public int getModel() { return model; }
		public void setModel(int model) { this.model = model; }

		/** The script's START_MODE value: "open" (1), "mount" (2), else "". */
		public static String getStr(int model) {
			return model == 1 ? "open" : model == 2 ? "mount" : "";
		}
	}
}

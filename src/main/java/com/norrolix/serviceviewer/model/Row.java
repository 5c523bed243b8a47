/*
 * Holds one table row as an Object array, with columnCount kept equal to the array length by
 * setValues and a row number stored apart from the values. getValue checks the index against
 * columnCount itself, while setValue relies on the array's own bounds check. clone gives the copy
 * its own array, so setting a value on the clone leaves the source row unchanged.
 */
package com.norrolix.serviceviewer.model;

public class Row implements Cloneable {
    private Object[] values;

    private int columnCount;

    private int rowNumber;

    public Row(int columnCount) {
        this.columnCount = columnCount;
        values = new Object[columnCount];
    }

    public Row(Object[] values) {
        setValues(values);
    }

    public void setValues(Object[] values) {
        this.values = values;
        this.columnCount = values.length;
    }

    public void setValue(int columnIndex, Object value) {
        values[columnIndex] = value;
    }

    public Object getValue(int columnIndex) {
        if (columnIndex < 0 || columnIndex > columnCount - 1)
            throw new ArrayIndexOutOfBoundsException(columnIndex);
        return values[columnIndex];
    }



    public Object[] getValues() {
        return values;
    }

    @Override
    public Object clone() {
        Row object = null;
        try {
            object = (Row) super.clone();
        } catch (CloneNotSupportedException e) {
            // never happen
        }
        // Copies only the first columnCount references, so the element objects themselves stay
        // shared between both rows.
        Object[] newObjects = new Object[columnCount];
        System.arraycopy(values, 0, newObjects, 0, columnCount);
        object.setValues(newObjects);
        return object;
    }

    public final int getRowNumber() {
        return rowNumber;
    }

    public final void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

}

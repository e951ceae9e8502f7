/*
 * Holds one option for the multi-select spinner: its id, short and display names, selected and
 * visible flags, and a payload of type T. Setters return the object so calls can be chained.
 * Equality and hashing use only the id, so sets and maps in the spinner treat two objects with the
 * same id as one item. copyTo and copyFrom let the spinner take a snapshot of an item and later
 * write it back.
 */
package com.search.gurbani.views.multiselectspinner;

/**
 * Bean class for-each spinner item.
 * T is the object, which the spinner item represents in the model to which this spinner serves.
 */
public class SpinnerData<T> {
    /**
     * The sole field that equals and hashCode compare.
     */
    private long id;
    private String shortName;
    private CharSequence name;
    private boolean isSelected;
    /**
     * Starts true, and within this class it changes only through copyFrom.
     */
    private boolean isVisible = true;
    private T data;

    public T getData() {
        return data;
    }

    public SpinnerData<T> setData(T data) {
        this.data = data;
        return this;
    }

    public long getId() {
        return id;
    }

    public SpinnerData<T> setId(long id) {
        this.id = id;
        return this;
    }

    public String getShortName() {
        return shortName;
    }

    public SpinnerData<T> setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public CharSequence getName() {
        return name;
    }

    public SpinnerData<T> setName(CharSequence name) {
        this.name = name;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public SpinnerData<T> setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Return a copy of itself
     *
     * @return a copy of this instance
     */
    SpinnerData<T> copyTo() {
        // The copy is shallow: the name and the data payload are shared with the original, not
        // duplicated.
        final SpinnerData<T> data = new SpinnerData<>();
        data.id = this.id;
        data.shortName = this.shortName;
        data.name = this.name;
        data.isSelected = this.isSelected;
        data.isVisible = this.isVisible;
        data.data = this.data;
        return data;
    }

    /**
     * Overwrites every field, including the id, so the object's equality can change after this
     * call.
     */
    public void copyFrom(SpinnerData<T> another) {
        this.id = another.id;
        this.shortName = another.shortName;
        this.name = another.name;
        this.isSelected = another.isSelected;
        this.isVisible = another.isVisible;
        this.data = another.data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpinnerData<?> data = (SpinnerData<?>) o;
        return id == data.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones. For example, id 4294967296 gives 4294967297
        // after the XOR, and 1 after the cast to int.
        return (int) (id ^ (id >>> 32));
    }
}

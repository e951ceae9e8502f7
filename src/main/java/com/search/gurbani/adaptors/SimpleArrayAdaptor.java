package com.search.gurbani.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Array adapter that inflates one row layout for every item and hands the row view and its item to
 * a binder, which fills in the row.
 */
public class SimpleArrayAdaptor<T> extends ArrayAdapter<T> {

	/**
	 * Fills a row view with the values of its item.
	 */
	public interface ViewBinder<T> {
		void bind(View view, T item);
	}

	private final int mResource;
	private final ViewBinder<T> mBinder;

	/**
	 * The resource is inflated for every row, and ArrayAdapter's own getView is bypassed.
	 */
	public SimpleArrayAdaptor(Context context, int resource, List<T> objects, ViewBinder<T> binder) {
		super(context, resource, objects);
		mResource = resource;
		mBinder = binder;
	}

	/**
	 * A recycled row keeps its old contents, so the binder must set every field of the row each
	 * time.
	 */
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// attachToRoot is false: the list attaches the row itself.
			view = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}
		mBinder.bind(view, getItem(position));
		return view;
	}
}

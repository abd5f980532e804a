/*
 * Adapts a source of objects of type T to the paged block adapter. requestItems clips each page to
 * the item cap, calls loadPage, and turns the loaded objects into params with toParams. Every
 * object keeps one entry in its page, a LeftOut placeholder when createParams returns null, and
 * addItem then drops placeholders and objects whose positive id is already in listedIds. A row's
 * view type comes from getViewType when that gives one, with the params class recorded in
 * rowParamsClasses, and from UIBlockViewTypes otherwise; rows are created and bound through
 * UIBlockViewTypes.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.PagedRecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A paged list of objects, each shown as the UI block of the params built for it. The object is
 * the params' associated object unless the params name another one. An object whose id (when
 * positive) is already listed is not listed again, so a page overlapping the previous one adds no
 * duplicate rows. At most getMaxItemCount objects are loaded.
 */
public abstract class RecyclerAdapter<T> extends PagedRecyclerAdapter<AbstractUIBParams> {

	private static final int DEFAULT_MAX_ITEM_COUNT = 1000;

	@NonNull
	private final UIBlockViewTypes viewTypes;
	/**
	 * Holds the positive ids of the objects added since the last clearItems; only those ids are
	 * checked for duplicates.
	 */
	@NonNull
	private final Set<Integer> listedIds = new HashSet<>();
	/** The params class of each view type given by getViewType. */
	@NonNull
	private final Map<Integer, Class<?>> rowParamsClasses = new HashMap<>();

	@SafeVarargs
	public RecyclerAdapter(@NonNull Context context, @Nullable REPullRecyclerView pullView, @NonNull Class<? extends AbstractUIBParams>... paramsClasses) {
		super(context, pullView);
		this.viewTypes = new UIBlockViewTypes(paramsClasses);
	}

	/**
	 * @return the params showing the object, null to leave it out
	 */
	@Nullable
	protected abstract AbstractUIBParams createParams(@NonNull T item);

	/**
	 * Loads objects from the 1-based index offset, at most limit of them; see requestItems.
	 */
	protected abstract void loadPage(int offset, int limit, @NonNull ListResultCallback<T> callback);

	/**
	 * @return the id of the object, 0 or less when it has none
	 */
	protected int getObjectId(@NonNull T item) {
		return -1;
	}

	/**
	 * @return the view type of the object's row (an index in the params classes given to the
	 * constructor, or any other number for a type of its own), or -1 to take the type of its
	 * params' class
	 */
	protected int getViewType(@NonNull T item) {
		return -1;
	}

	protected int getMaxItemCount() {
		return DEFAULT_MAX_ITEM_COUNT;
	}

	@Override
	protected final void requestItems(int startIndex, int count, @NonNull final ListResultCallback<AbstractUIBParams> callback) {
		// Worked in long, so the difference cannot overflow before min brings it back into int
		// range. Example: with a cap of 1000, startIndex 981 and count 50, the limit is min(50,
		// 1000 - 980) = 20; with startIndex 1001 it is 0.
		int limit = (int) Math.min(count, (long) getMaxItemCount() - (startIndex - 1));
		if (limit <= 0) {
			// Past the cap, loadPage is not called and an empty page is reported.
			callback.onItemsLoaded(new ArrayList<AbstractUIBParams>());
			return;
		}
		loadPage(startIndex, limit, new ListResultCallback<T>() {
			@Override
			public void onItemsLoaded(@Nullable List<T> items) {
				// A null list from loadPage is passed on as null, without any conversion.
				callback.onItemsLoaded(items == null ? null : toParams(items));
			}
		});
	}

	/**
	 * Keeps one entry per object, so that page sizes stay those of the source; left out objects
	 * are dropped by addItem.
	 */
	@NonNull
	private List<AbstractUIBParams> toParams(@NonNull List<T> items) {
		List<AbstractUIBParams> paramsList = new ArrayList<>();
		for (T item : items) {
			// Null objects also become LeftOut placeholders, so they still count in their page.
			AbstractUIBParams params = item == null ? null : createParams(item);
			if (params != null) {
				// An associated object that createParams already set is kept; otherwise the loaded
				// object is attached, so that addItem and getRowViewType can find it.
				if (AbstractUIBParams.getAssociatedObject(params) == null) {
					params.setAssociatedObject(item);
				}
			} else {
				params = LeftOut.INSTANCE;
			}
			paramsList.add(params);
		}
		return paramsList;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addItem(@NonNull AbstractUIBParams params) {
		// The placeholder is recognised by identity, since there is only one instance.
		if (params == LeftOut.INSTANCE) {
			return;
		}
		Object item = AbstractUIBParams.getAssociatedObject(params);
		// The associated object is handed to getObjectId as a T. Ids of 0 or less mean the object
		// is never checked for duplicates.
		int id = item == null ? -1 : getObjectId((T) item);
		// Set.add returns false when the id is already there, so only the first object with a
		// given id is listed. Example: objects with ids 7, 7 and 9 list as 7 and 9.
		if (id > 0 && !listedIds.add(id)) {
			return;
		}
		super.addItem(params);
	}

	@Override
	public void clearItems() {
		super.clearItems();
		// Cleared together with the rows, so objects that are reloaded are listed again.
		listedIds.clear();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected int getRowViewType(@NonNull AbstractUIBParams item) {
		Object object = AbstractUIBParams.getAssociatedObject(item);
		int viewType = object == null ? -1 : getViewType((T) object);
		if (viewType < 0) {
			return viewTypes.getViewType(item);
		}
		// Records the params class under the custom type so that onCreateItemViewHolder can build
		// a matching block. Example: getViewType returning 50 for a row whose params are P stores
		// 50 → P.
		rowParamsClasses.put(viewType, item.getClass());
		return viewType;
	}

	@NonNull
	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
		Class<?> paramsClass = rowParamsClasses.get(viewType);
		// Types with no recorded class are the ones UIBlockViewTypes numbered itself.
		return paramsClass == null ? viewTypes.createRow(context, parent, viewType) : UIBlockViewTypes.createRow(context, paramsClass);
	}

	@Override
	protected void onBindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull AbstractUIBParams item) {
		UIBlockViewTypes.bindRow(holder, item);
	}

	/**
	 * Stands for an object whose params were left out, so that it still counts in its page.
	 */
	private static final class LeftOut extends AbstractUIBParams {
		static final LeftOut INSTANCE = new LeftOut();

		private LeftOut() {
			super(null);
		}
	}
}

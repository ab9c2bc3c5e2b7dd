/*
 * Shows the project's layers as a vertical list that can be reordered by dragging, and keeps the
 * surface view's layer list, the shown items and the row holders in step. setProjectFragment, and
 * usually setItems, must be called before the view is created, because onViewCreated turns off
 * touch on the project fragment's surface view straight away. Dragging a row swaps the same
 * positions in items and mHolders. Deleting a row edits the surface view's layer list and then
 * builds a new adapter over that list. When the view is destroyed, each holder's edited name text
 * is written back into the layer at the same index.
 */
package com.BrivoLix.animator.project.workingfragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BrivoLix.animator.R;
import com.BrivoLix.animator.project.fragments.InspectorFragment;
import com.BrivoLix.animator.project.main.Layer;
import com.BrivoLix.animator.project.main.LayerHolder;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A fragment representing a list of layers.
 */
public class LayersFragment extends Fragment {
    /**
     * Set by newInstance to the instance itself; the row click listener uses it to reach the
     * activity's tab bar.
     */
    private LayersFragment fragment;
    /**
     * Layers shown by the adapter, which holds this same list object, so swapping elements here
     * moves the rows directly. It is replaced by setItems and after each delete.
     */
    private ArrayList<Layer> items = new ArrayList<>();
    private LayersListAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Row holders indexed by adapter position and kept parallel to items, so that onDestroyView
     * can pair each holder's name field with its layer.
     */
    public List<LayerHolder> mHolders = new ArrayList<>();
    private RecyclerView recyclerLayers;
    /**
     * Must be set through setProjectFragment before onViewCreated runs; it is used there with no
     * null check.
     */
    private ProjectFragment projectFragment;
    private TextView label;
    /**
     * Created only on API 28 and later; on older versions it stays null.
     */
    private BadgeDrawable badge;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_layers_fragment, container, false);
    }

    public void setItems(ArrayList<Layer> items) {
        this.items = items;
    }

    /**
     * Passes an empty argument bundle; callers supply the items and the project fragment through
     * setters afterwards.
     */
    public static LayersFragment newInstance() {
        LayersFragment fragment = new LayersFragment();
        fragment.setFragment(fragment);
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    private void setFragment(LayersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerLayers = view.findViewById(R.id.layers_list);
        layoutManager = new LinearLayoutManager(getContext());
        // reverseLayout is true, so rows stack from the bottom and position 0 appears lowest in
        // the list.
        recyclerLayers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        // Stops the drawing surface from taking touches while the layer list is shown.
        projectFragment.getMySurfaceView().isTouchable(false);
        label = view.findViewById(R.id.layers_count);
        TabLayout tab = requireActivity().findViewById(R.id.project_tabs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Expects the activity's project_tabs to have a tab at index 2; requireNonNull
                // throws if that tab is absent.
                badge = Objects.requireNonNull(tab.getTabAt(2)).getOrCreateBadge();
            }
        mAdapter = new LayersListAdapter(items); // Creates adapter
        recyclerLayers.setAdapter(mAdapter); // Sets adapter
        // Handles drag-to-reorder behavior for each view

        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

            // Only up and down drags are enabled, and swipe flags are 0. Each move swaps the two
            // positions in both items and mHolders so they stay aligned. For example, dragging
            // from 2 to 1 swaps elements 2 and 1 in each list and then notifies the adapter of the
            // move.
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            Collections.swap(items, fromPosition, toPosition);
            Collections.swap(mHolders, fromPosition, toPosition);
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            return false;
            }

            // Left empty because no swipe directions were registered, so it is never triggered by
            // a swipe.
            @Override
            public void onSwiped( @NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerLayers);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with items and projectFragment, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Copies each row's typed name back into the layer at the same index. The bounds check
        // skips holders beyond the end of items, which can happen after a deletion.
        for(int i = 0; i < mHolders.size(); i++){
            if (i < items.size() && items.get(i) != null)
            items.get(i).setName(mHolders.get(i).name.getText().toString());
        }
    }


    /**
     * Adapter over the list it is given, not a copy. It binds each layer into a LayerHolder row
     * and wires up that row's tap and delete handlers.
     */
    public class LayersListAdapter extends RecyclerView.Adapter<LayerHolder> {

        @Override
        public int getItemViewType(int position) {
            // Returns 0 to 3 by position; for example, position 6 gives type 2. onCreateViewHolder
            // inflates layer_item for every type.
            return position % 4;
        }

        private List<Layer> mItems;

        public List<Layer> getmItems() {
            return mItems;
        }

        public LayersListAdapter(List<Layer> items) {
            mItems = items;
        }

        @NonNull
        @Override
        public LayerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Log.d("gsononviewtype", viewType + " ");
            switch (viewType) {
                case 0:
                case 1:
                    return new LayerHolder(getLayoutInflater().inflate(R.layout.layer_item, parent, false));
                default:
                    return new LayerHolder(getLayoutInflater().inflate(R.layout.layer_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final LayerHolder holder, final int position) {
            // Skips binding for an empty list or a null entry, which leaves that row without a
            // bound layer and without click listeners.
            if (mItems.size() != 0) {
                if (mItems.get(position) != null) {
                    //binding the layer to its holder
                    holder.onbindmodel(mItems.get(position));
                    Log.v("ITEMS_SIZE_BEFORECLICK", String.valueOf(mItems.size()));
                    // mHolders is indexed by adapter position; a rebound position (a list shown
                    // again, a moved row) replaces its holder. add() needs position to be no
                    // greater than its current size, or it throws.
                    if (position < mHolders.size())
                        mHolders.set(position, holder);
                    else
                        mHolders.add(position, holder);
                    //handling various click events

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        // Tapping a row opens an inspector for its layer. It makes that layer the
                        // surface view's current layer, registers the inspector with the project
                        // fragment, selects tab 1 and puts the inspector into
                        // project_tab_container.
                        @Override
                        public void onClick(View v) {
                            InspectorFragment insp = new InspectorFragment();
                            insp.setLayer(holder.item);
                            projectFragment.getMySurfaceView().current_layer = holder.item;
                            insp.setImage(holder.item.get_current_image(getContext()));
                            TabLayout tab = fragment.getActivity().findViewById(R.id.project_tabs);
                            projectFragment.setInspectorFragment(insp);
                            tab.selectTab(tab.getTabAt(1));
                            Log.v("CLICK_POINT", String.valueOf(position));
                            getParentFragmentManager().beginTransaction().replace(R.id.project_tab_container, insp).commit();
                        }
                    });
                    //delete button removes the layer

                    holder.delobj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's current position, which a drag may have changed since it
                            // was bound, is the layer's index in the surface list. The last
                            // remaining layer is cleared rather than removed.
                            if (projectFragment.getMySurfaceView().layers.size() > 1) {
                                projectFragment.getMySurfaceView().layers.remove(holder.getAdapterPosition());
                            } else {
                                projectFragment.getMySurfaceView().layers.clear();
                            }
                            // Removes this holder object from mHolders, or empties the list when
                            // it holds at most one entry.
                            if (mHolders.size() > 1) {
                                mHolders.remove(holder);
                            } else {
                                mHolders.clear();
                            }
                            if(projectFragment.getMySurfaceView() != null) {
                                // From here on, items is the surface view's own layer list, now
                                // shared by this fragment, the project fragment and the new
                                // adapter.
                                items = projectFragment.getMySurfaceView().layers;
                            }
                            setItems(items);
                            projectFragment.setLayers(items);

                            // If the deleted layer was the current one, the surface view's
                            // selection is cleared.
                            if(holder.item == projectFragment.getMySurfaceView().current_layer){
                                projectFragment.getMySurfaceView().current_layer = null;
                            }

                            // The label shows the current adapter's count followed by the layers
                            // string, or only the string when no layers remain.
                            if (LayersFragment.this.items.isEmpty() ==false) {
                                label.setText(recyclerLayers.getAdapter().getItemCount() + " " + getString(R.string.layers));
                            } else {
                                label.setText(getString(R.string.layers));
                            }
                            Log.v("ITEMS_SIZE_AFTER", String.valueOf(mItems.size()));
                            // Building a fresh adapter over the updated list redraws every row and
                            // rebinds the holders into mHolders.
                            mAdapter = new LayersListAdapter(items); // Creates adapter
                            recyclerLayers.setAdapter(mAdapter); // Sets adapter
                        }


                    });

                }
            }
        }

        // count
        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list, and otherwise the list size.
            if (mItems != null)
                return mItems.isEmpty() ? 0 : mItems.size();
            else
                return 0;
        }
    }

    public List<Layer> getItems() {
        return items;
    }

    /**
     * Must be called before the view is created.
     */
    public void setProjectFragment(ProjectFragment projectFragment) {
        this.projectFragment = projectFragment;
    }
}

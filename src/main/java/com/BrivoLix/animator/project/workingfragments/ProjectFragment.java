/*
 * Hosts the project's drawing surface, a MySurfaceView that is built once and then returned again
 * on each later onCreateView. It also holds project state that other fragments read and write: the
 * layer list, the actor list and the active InspectorFragment. When first built, the surface is
 * square, with its side equal to the shorter screen dimension, and it gets the project's
 * background from DataManager scaled to that size. image_rest rebuilds sprite objects with their
 * images reloaded by name, and the actor list is saved into the state bundle under "items".
 */
package com.BrivoLix.animator.project.workingfragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.BrivoLix.animator.ProjectActivity;
import com.BrivoLix.animator.data.DataManager;
import com.BrivoLix.animator.project.Sprites_movements.MySurfaceView;
import com.BrivoLix.animator.project.Sprites_movements.Sprites;
import com.BrivoLix.animator.project.fragments.InspectorFragment;
import com.BrivoLix.animator.project.main.Actor;
import com.BrivoLix.animator.project.main.Layer;

import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends Fragment {
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String TAG = "ProjectFragment";
    MySurfaceView mySurfaceView;
    /**
     * Side length in pixels of the square surface. It starts at 720 on every onCreateView and is
     * set from the screen size only when the surface is first built.
     */
    int surfaceViewWidth;
    /**
     * Set by newInstance to the instance itself and passed to the MySurfaceView constructor.
     */
    private ProjectFragment fragment;
    private ArrayList<Layer> layers;
    InspectorFragment inspectorFragment;
    private List<Actor> items = new ArrayList<>();

    private void setFragment(ProjectFragment fragment) {
        this.fragment = fragment;
    }

    public static ProjectFragment newInstance() {
        ProjectFragment fragment = new ProjectFragment();
        fragment.setFragment(fragment);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setInspectorFragment(InspectorFragment inspectorFragment) {
        this.inspectorFragment = inspectorFragment;
    }

    public InspectorFragment getInspectorFragment() {
        return inspectorFragment;
    }

    public ProjectFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceViewWidth = 720;
        // The call throws NullPointerException while mySurfaceView is null, so the catch block
        // runs only when no surface exists yet. A surface kept from an earlier view, or set
        // through setMySurfaceView, is reused as it is.
        try {
            mySurfaceView.isActivated();
        } catch (NullPointerException e) {
            // No surface view yet: create a square one sized to the shorter screen side
            mySurfaceView = new MySurfaceView(super.getContext(), fragment);
            // On a 1080x2340 portrait screen the width is shorter, so surfaceViewWidth is 1080 and
            // the view is 1080x1080; in landscape the height is used instead.
            if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
                surfaceViewWidth = getResources().getDisplayMetrics().heightPixels;
                mySurfaceView.setLayoutParams(new FrameLayout.LayoutParams(surfaceViewWidth, surfaceViewWidth));
            } else {
                surfaceViewWidth = getResources().getDisplayMetrics().widthPixels;
                mySurfaceView.setLayoutParams(new FrameLayout.LayoutParams(surfaceViewWidth, surfaceViewWidth));
            }
            // Requires the host activity to be a ProjectActivity, since the cast throws otherwise.
            Bitmap picture = DataManager.getInstance().getBackground(((ProjectActivity) this.requireActivity()).projectName);
            if (picture != null) {
                picture.copy(picture.getConfig(), true);
                Log.d("image", mySurfaceView.getWidth() + "");
                // Scales the background to the square side without filtering (false) so that it
                // exactly fills the surface.
                picture = Bitmap.createScaledBitmap(picture, surfaceViewWidth, surfaceViewWidth, false);
                mySurfaceView.setImageBackground(picture);
            }
        }

        return mySurfaceView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public MySurfaceView getMySurfaceView() {
        return mySurfaceView;
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public void setLayers(ArrayList<Layer> layers) {
        this.layers = layers;
    }

    public void setItems(List<Actor> items) {
        this.items = items;
    }

    public void setMySurfaceView(MySurfaceView mySurfaceView) {
        this.mySurfaceView = mySurfaceView;
    }

    public void addItem(Actor item) {
        items.add(item);
    }

    public List<Actor> getItems() {
        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds new Sprites from saved ones by copying position, grid, start and size fields and
     * reloading each bitmap through Layer.getImage using its stored name. Null entries are
     * skipped, so the result can be shorter than info.
     */
    public ArrayList<Sprites> image_rest(ArrayList<Sprites> info) {
        ArrayList<Sprites> sprites = new ArrayList<>();
        for (Sprites sprite : info) {
            if (sprite != null) {
                Bitmap image = Layer.getImage(sprite.getImage_name(), false);
                sprites.add(new Sprites(null, image, sprite.currentx, sprite.currenty, sprite.columns, sprite.rows, sprite.startX, sprite.startY, sprite.getImage_name(), sprite.size));
            }
        }
        return sprites;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast needs items to be an ArrayList of Parcelable objects. It is one by default, but
        // setItems accepts any List.
        outState.putParcelableArrayList("items", (ArrayList<? extends Parcelable>) items);
    }
}

/*
 * Builds the inspector panel that edits one Layer of the animation project that the
 * ProjectFragment in R.id.container is showing. onCreateView inflates the panel, binds its
 * controls and adds listeners; each listener writes the control's value into the layer and then
 * sets the project surface view's edit mode to true. onViewCreated then calls view_setting, which
 * shows only the controls that fit the layer's movement type ("point", "line", "square", "circle"
 * or "heart") and whether it has a text model, and copies the layer's values into those controls.
 * The layer must be set through setLayer or newInstance before the view is created, because every
 * listener and view_setting do nothing while it is null. Slider values are scaled when stored:
 * radius by 20 and size by 50.
 */
package com.BrivoLix.animator.project.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.BrivoLix.animator.R;
import com.BrivoLix.animator.project.Sprites_movements.Circle_movement;
import com.BrivoLix.animator.project.Sprites_movements.Heart_movement;
import com.BrivoLix.animator.project.Sprites_movements.Line_movement;
import com.BrivoLix.animator.project.Sprites_movements.Sprites;
import com.BrivoLix.animator.project.Sprites_movements.Square_movement;
import com.BrivoLix.animator.project.Sprites_movements.Text_Model;
import com.BrivoLix.animator.project.main.Layer;
import com.BrivoLix.animator.project.workingfragments.ProjectFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Fragment that is laid out from R.layout.popup_inspector and keeps every control it binds in a
 * field, so that the listeners and view_setting can reach them after onCreateView returns.
 */
public class InspectorFragment extends Fragment {

    /**
     * The layer being edited; it is shared by all the listeners, view_setting and onStop, and each
     * of them checks it for null first.
     */
    Layer layer;
    EditText name;
    ColorPickerView colorPickerView;
    Slider amounts, radius, speed, size, stop_point;
    BrightnessSlideBar slideBar;
    ScrollView scroller;
    Chip heart, circle, square, line;
    /**
     * Bitmap shown in the picture view; it is only applied in onCreateView, so it must be set
     * through setImage before the view is created.
     */
    Bitmap image;
    ImageButton rotate;
    ImageView picture;
    RadioGroup radioGroup, shadow_group;
    CardView speed_view, radius_view, amount_view, rotate_view, stop_view, ratios_view, brightness_view, size_view, shadow_view;
    MaterialTextView speed_text, radius_text, amount_text, brightness_text, size_text, filling_text, stop_point_text, color_text, shadow_text;

    public InspectorFragment() {
    }

    /**
     * Creates a new fragment with an empty argument bundle, but stores the layer on the instance
     * this method is called on, not on the returned fragment.
     */
    public InspectorFragment newInstance(Layer layer) {
        InspectorFragment fragment = new InspectorFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        this.layer = layer;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Layer getLayer() {
        return layer;
    }

    /**
     * Replaces the edited layer; the new layer must not be null, because its text model is read at
     * once.
     */
    public void setLayer(Layer layer) {
        this.layer = layer;

        //clear sprites data
        if (layer.getText_model() != null) {
            layer.getCurrentType().getSprites().clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The third argument is false, so the inflated panel is not attached to the container
        // here; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.popup_inspector, container, false);


        amounts = view.findViewById(R.id.amount);
        radius = view.findViewById(R.id.radius);
        speed = view.findViewById(R.id.speed);
        size = view.findViewById(R.id.size);
        slideBar = view.findViewById(R.id.brightness);
        stop_point = view.findViewById(R.id.stop_slider);
        // This scroll view is looked up in the host activity, not in the inflated panel, so it is
        // only found while the activity layout contains that id.
        scroller = requireActivity().findViewById(R.id.scroll_view_prokect);
        speed_view = view.findViewById(R.id.speed_view);
        radius_view = view.findViewById(R.id.radius_view);
        amount_view = view.findViewById(R.id.amount_view);
        stop_view = view.findViewById(R.id.stop_view);
        rotate_view = view.findViewById(R.id.rotate_view);
        stop_point_text = view.findViewById(R.id.stop_text);
        shadow_view = view.findViewById(R.id.shadow_view);
        shadow_group = view.findViewById(R.id.radio_shadow_group);
        shadow_text = view.findViewById(R.id.shadow_text);
        brightness_view = view.findViewById(R.id.brightness_view);
        size_view = view.findViewById(R.id.size_view);
        filling_text = view.findViewById(R.id.filling_text);
        radioGroup = view.findViewById(R.id.radio_group);
        ratios_view = view.findViewById(R.id.ratios_view);

        colorPickerView = view.findViewById(R.id.colorPickerView);
        speed_text = view.findViewById(R.id.speed_text);
        radius_text = view.findViewById(R.id.radius_text);
        amount_text = view.findViewById(R.id.amount_text);
        brightness_text = view.findViewById(R.id.brightness_text);
        size_text = view.findViewById(R.id.size_text);
        color_text = view.findViewById(R.id.color_text);


        rotate = view.findViewById(R.id.rotate);
        picture = view.findViewById(R.id.picture);
        colorPickerView = view.findViewById(R.id.colorPickerView);

        // For any layer, the color picker, brightness and stop point controls start hidden here;
        // view_setting runs after this method and shows again the ones that fit the layer's type
        // and text model.
        if (layer != null) {
            colorPickerView.setVisibility(View.GONE);
            slideBar.setVisibility(View.GONE);
            brightness_text.setVisibility(View.GONE);
            brightness_view.setVisibility(View.GONE);

            color_text.setVisibility(View.GONE);
            stop_view.setVisibility(View.GONE);
            stop_point.setVisibility(View.GONE);
            stop_point_text.setVisibility(View.GONE);
        }

        // Links the brightness bar to the picker, so moving the bar changes the brightness of the
        // color the picker reports to its listener.
        colorPickerView.attachBrightnessSlider(slideBar);

        if (image != null) {
            picture.setImageBitmap(image);
        }

        // Finds the project fragment in R.id.container and turns off touch on its surface view
        // while the inspector is open; requireNonNull throws a NullPointerException when no
        // fragment is in that container.
        ProjectFragment projectFragment = (ProjectFragment) getFragmentManager().findFragmentById(R.id.container);
        Objects.requireNonNull(projectFragment).getMySurfaceView().isTouchable(false);

        name = view.findViewById(R.id.project_name_title);


        heart = view.findViewById(R.id.heart_object);
        circle = view.findViewById(R.id.circle);
        square = view.findViewById(R.id.square);

        line = view.findViewById(R.id.line);


        // Stores the amount slider's value as the layer's count.
        amounts.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                if (layer != null) {

                    // The cast truncates the float toward zero, so 3.9 is stored as 3.
                    layer.setCount((int) value);

                    ProjectFragment projectFragments = (ProjectFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                    // Every listener that changes count, radius, speed, size or direction sets
                    // edit mode on the surface view after the change.
                    projectFragments.getMySurfaceView().setEdit_mode(true);

                }

            }
        });

        // Fill radio buttons: R.id.nonfill and R.id.fillinger set the text model's fill_mode to
        // false and true; layers without a text model are left as they are.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (layer != null) {
                    switch (id) {
                        case R.id.nonfill:
                            if (layer.getText_model() != null) {
                                layer.getText_model().fill_mode = false;
                            }
                            break;
                        case R.id.fillinger:
                            if (layer.getText_model() != null) {
                                layer.getText_model().fill_mode = true;
                            }
                            break;
                    }
                }
            }
        });
        // Shadow radio buttons work the same way on the text model's shadow flag: R.id.nonshadow
        // clears it and R.id.shadower sets it.
        shadow_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (layer != null) {
                    switch (id) {
                        case R.id.nonshadow:
                            if (layer.getText_model() != null) {
                                layer.getText_model().shadow = false;
                            }
                            break;
                        case R.id.shadower:
                            if (layer.getText_model() != null) {
                                layer.getText_model().shadow = true;
                            }
                            break;
                    }
                }
            }
        });

        // Radius slider; the stored radius is the slider value times 20.
        radius.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                if (layer != null) {

                    // The cast binds tighter than the multiplication, so the value is truncated
                    // first: 2.7 becomes 2 and then a radius of 40.
                    layer.setRadius((int) value * 20);

                    ProjectFragment projectFragments = (ProjectFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                    projectFragments.getMySurfaceView().setEdit_mode(true);
                    // Logs the raw slider value under the tag "Radius_1" at verbose level.
                    Log.v("Radius_1", "" + value);
                }
            }
        });
        // Stores the speed slider's value, truncated to an int, on the layer.
        speed.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                if (layer != null) {
                    layer.setSpeed((int) value);

                    ProjectFragment projectFragments = (ProjectFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                    projectFragments.getMySurfaceView().setEdit_mode(true);
                }

            }
        });

        // Writes the stop point to the layer's current movement type; unlike the other sliders it
        // does not set edit mode on the surface view.
        stop_point.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                if (layer != null) {
                    layer.getCurrentType().setStopPoint((int) value);
                }

            }
        });


        // Size slider; the value is truncated and then multiplied by 50, so 1.8 is stored as 50,
        // and view_setting divides by 50 to put it back on the slider.
        size.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                if (layer != null) {
                    layer.setSize((int) value * 50);

                    ProjectFragment projectFragments = (ProjectFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                    projectFragments.getMySurfaceView().setEdit_mode(true);
                }
            }
        });


        // Rotate button: flips the rotate card horizontally by negating its scaleX, except for
        // "line" layers, and then toggles the layer's direction flag.
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layer != null) {

                    if (!layer.getType().equals("line"))
                        rotate_view.setScaleX(-rotate_view.getScaleX());

                    layer.setDirection(!layer.getDirection());

                    ProjectFragment projectFragments = (ProjectFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                    projectFragments.getMySurfaceView().setEdit_mode(true);
                }

            }
        });

        //to initialize circle settings
        circle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The four shape chips below share one pattern: mark the pressed chip in
                // colorPrimary with its white icon and the other chips in anotherGray with their
                // normal icons, show the controls for that shape, convert the layer's movement,
                // then apply the current slider values to it.
                if (layer != null) {

                    circle.setChipBackgroundColorResource(R.color.colorPrimary);
                    circle.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.circle_w));

                    square.setChipBackgroundColorResource(R.color.anotherGray);
                    square.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.square));

                    line.setChipBackgroundColorResource(R.color.anotherGray);
                    line.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.line));

                    heart.setChipBackgroundColorResource(R.color.anotherGray);
                    heart.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.heart));

                    // Circle shows speed, radius, rotate, size and stop point controls; the amount
                    // controls depend on the layer's sprites.
                    speed_view.setVisibility(View.VISIBLE);
                    radius_view.setVisibility(View.VISIBLE);

                    // The sprite list is taken for the layer's type before convertToAnotherMove
                    // runs, so it belongs to the movement the layer had before this press; the
                    // amount controls are shown only when that list has sprites.
                    ArrayList<Sprites> sprite_list = get_layer_sprites(layer, layer.getType());
                    if (!sprite_list.isEmpty()) {
                        amount_view.setVisibility(View.VISIBLE);
                        amount_text.setVisibility(View.VISIBLE);
                    } else {
                        amount_view.setVisibility(View.GONE);
                        amount_text.setVisibility(View.GONE);
                    }

                    rotate_view.setVisibility(View.VISIBLE);
                    speed_text.setVisibility(View.VISIBLE);
                    radius_text.setVisibility(View.VISIBLE);
                    size_view.setVisibility(View.VISIBLE);
                    size_text.setVisibility(View.VISIBLE);

                    stop_point.setVisibility(View.VISIBLE);
                    stop_point_text.setVisibility(View.VISIBLE);
                    stop_view.setVisibility(View.VISIBLE);

                    // Converts the layer's movement to circle; the sliders are applied after this
                    // call, so their values land on the new movement and not on the old one.
                    layer.convertToAnotherMove("circle");

                    if (layer.getCurrentType() != null) {
                        layer.setSpeed((int) speed.getValue());
                        // Here the multiplication comes before the cast, so a slider value of 2.7
                        // gives a radius of 54, where the radius listener gives 40.
                        layer.setRadius((int) (radius.getValue() * 20));
                    }
                    ProjectFragment projectFragments = (ProjectFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                    projectFragments.getMySurfaceView().setEdit_mode(true);
                }
            }
        });

        //to initialize square settings
        square.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Square shows the same controls as circle: speed, radius, rotate, size and stop
                // point, and amount only when the previous movement had sprites.
                if (layer != null) {

                    circle.setChipBackgroundColorResource(R.color.anotherGray);
                    circle.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.circle));

                    square.setChipBackgroundColorResource(R.color.colorPrimary);
                    square.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.square_w));

                    line.setChipBackgroundColorResource(R.color.anotherGray);
                    line.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.line));

                    heart.setChipBackgroundColorResource(R.color.anotherGray);
                    heart.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.heart));

                    speed_view.setVisibility(View.VISIBLE);
                    radius_view.setVisibility(View.VISIBLE);
                    rotate_view.setVisibility(View.VISIBLE);
                    speed_text.setVisibility(View.VISIBLE);
                    stop_point.setVisibility(View.VISIBLE);
                    stop_point_text.setVisibility(View.VISIBLE);
                    stop_view.setVisibility(View.VISIBLE);
                    radius_text.setVisibility(View.VISIBLE);
                    // As in the circle handler, the sprites are those of the layer's type before
                    // the conversion below.
                    ArrayList<Sprites> sprite_list = get_layer_sprites(layer, layer.getType());
                    if (!sprite_list.isEmpty()) {
                        amount_view.setVisibility(View.VISIBLE);
                        amount_text.setVisibility(View.VISIBLE);
                    } else {
                        amount_view.setVisibility(View.GONE);
                        amount_text.setVisibility(View.GONE);
                    }
                    size_view.setVisibility(View.VISIBLE);
                    size_text.setVisibility(View.VISIBLE);

                    // Converts to square, then copies the speed and the radius times 20 from the
                    // sliders to the new movement when it exists.
                    layer.convertToAnotherMove("square");

                    if (layer.getCurrentType() != null) {
                        layer.setSpeed((int) speed.getValue());
                        layer.setRadius((int) (radius.getValue() * 20));
                    }
                    ProjectFragment projectFragments = (ProjectFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                    projectFragments.getMySurfaceView().setEdit_mode(true);
                }
            }
        });

        //to initialize line settings
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Line marks its own chip and shows speed, radius, size and stop point, but hides
                // the rotate card.
                if (layer != null) {

                    circle.setChipBackgroundColorResource(R.color.anotherGray);
                    circle.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.circle));

                    square.setChipBackgroundColorResource(R.color.anotherGray);
                    square.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.square));
                    line.setChipBackgroundColorResource(R.color.colorPrimary);
                    line.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.line_w));

                    heart.setChipBackgroundColorResource(R.color.anotherGray);
                    heart.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.heart));

                    speed_view.setVisibility(View.VISIBLE);
                    radius_view.setVisibility(View.VISIBLE);
                    stop_point.setVisibility(View.VISIBLE);
                    stop_point_text.setVisibility(View.VISIBLE);
                    stop_view.setVisibility(View.VISIBLE);
                    // The rotate card is hidden for line, which matches the rotate button skipping
                    // the mirror flip for "line" layers.
                    rotate_view.setVisibility(View.GONE);
                    ArrayList<Sprites> sprite_list = get_layer_sprites(layer, layer.getType());
                    if (!sprite_list.isEmpty()) {
                        amount_view.setVisibility(View.VISIBLE);
                        amount_text.setVisibility(View.VISIBLE);
                    } else {
                        amount_view.setVisibility(View.GONE);
                        amount_text.setVisibility(View.GONE);
                    }
                    speed_text.setVisibility(View.VISIBLE);
                    radius_text.setVisibility(View.VISIBLE);
                    size_view.setVisibility(View.VISIBLE);
                    size_text.setVisibility(View.VISIBLE);

                    // Converts to line, then applies the speed and radius sliders, with the radius
                    // times 20, to the new movement.
                    layer.convertToAnotherMove("line");

                    if (layer.getCurrentType() != null) {
                        layer.setSpeed((int) speed.getValue());
                        layer.setRadius((int) (radius.getValue() * 20));
                    }
                    ProjectFragment projectFragments = (ProjectFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                    projectFragments.getMySurfaceView().setEdit_mode(true);
                }
            }
        });


        //to initialize heart settings
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Heart shows the same controls as circle and square, with the rotate card
                // visible.
                if (layer != null) {

                    heart.setChipBackgroundColorResource(R.color.colorPrimary);
                    heart.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.heart_w));

                    square.setChipBackgroundColorResource(R.color.anotherGray);
                    square.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.square));

                    line.setChipBackgroundColorResource(R.color.anotherGray);
                    line.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.line));


                    circle.setChipBackgroundColorResource(R.color.anotherGray);
                    circle.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.circle));

                    speed_view.setVisibility(View.VISIBLE);
                    stop_point.setVisibility(View.VISIBLE);
                    stop_point_text.setVisibility(View.VISIBLE);
                    stop_view.setVisibility(View.VISIBLE);
                    radius_view.setVisibility(View.VISIBLE);
                    ArrayList<Sprites> sprite_list = get_layer_sprites(layer, layer.getType());
                    if (!sprite_list.isEmpty()) {
                        amount_view.setVisibility(View.VISIBLE);
                        amount_text.setVisibility(View.VISIBLE);
                    } else {
                        amount_view.setVisibility(View.GONE);
                        amount_text.setVisibility(View.GONE);
                    }
                    rotate_view.setVisibility(View.VISIBLE);
                    speed_text.setVisibility(View.VISIBLE);
                    radius_text.setVisibility(View.VISIBLE);
                    size_view.setVisibility(View.VISIBLE);
                    size_text.setVisibility(View.VISIBLE);

                    // Converts to heart, then copies the speed and scaled radius sliders onto the
                    // new movement.
                    layer.convertToAnotherMove("heart");

                    if (layer.getCurrentType() != null) {
                        layer.setSpeed((int) speed.getValue());
                        layer.setRadius((int) (radius.getValue() * 20));
                    }
                    ProjectFragment projectFragments = (ProjectFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                    projectFragments.getMySurfaceView().setEdit_mode(true);
                }
            }
        });


        // Keeps the layer's name, and the text of its text model, equal to the contents of the
        // name field.
        name.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit stores the name; for text layers it also moves the text's x position
                // before storing the new string, because the shift uses the old text length.
                if (layer != null) {
                    layer.setName(name.getText().toString());
                    if (layer.getText_model() != null) {

                        // shift the text left by half of the width change to keep it centered
                        Text_Model text_model = layer.getText_model();
                        // The x position moves left by size times 0.6 times the change in
                        // character count, divided by 2; for a size of 40, going from "ab" to
                        // "abc" moves currentx by 40 * 0.6 * 1 / 2 = 12, and deleting a character
                        // moves it 12 to the right.
                        text_model.currentx = (float) (text_model.currentx - layer.getText_model().size * 0.6 * (name.getText().toString().length() - layer.getText_model().text.length()) / 2.0);


                        // The new text is stored after the shift, so the next edit measures its
                        // length change against this string.
                        layer.getText_model().text = name.getText().toString();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (layer != null) {

                    // Stores the same name and text again after the edit has finished; the x
                    // position is only shifted in onTextChanged.
                    layer.setName(name.getText().toString());
                    if (layer.getText_model() != null)
                        layer.getText_model().text = name.getText().toString();
                }
            }
        });

        // Color listener that writes the picked color into the layer's text model.
        colorPickerView.setColorListener(new ColorListener() {
            // Counter kept on this listener instance, so it counts callbacks for as long as the
            // listener lives and is not reset between color changes.
            int changeCount = 0;
            @Override
            public void onColorSelected(int color, boolean fromUser) {
                if (layer != null) {
                    // the first callback comes from the picker's initial color, not the user
                    if (changeCount>0){
                        layer.getText_model().color = color;
                    }
                    changeCount++;
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // view_setting runs here, after onCreateView has bound every field it uses.
        view_setting();
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the panel stops on a "line" layer, the radius slider is set back to the layer's
        // stored radius divided by 20.
        if (layer != null && layer.getType().equals("line"))
            radius.setValue(layer.getRadius() / 20);
    }

    /**
     * Chooses the visible controls from two facts: whether the layer has a text model and the
     * layer's movement type, then loads the layer's values into the controls; with no layer it
     * does nothing.
     */
    public void view_setting() {
        if (layer != null) {
            // Layers without a text model hide the fill, shadow, color and brightness controls.
            if (layer.getText_model() == null) {

                ratios_view.setVisibility(View.GONE);
                filling_text.setVisibility(View.GONE);
                shadow_text.setVisibility(View.GONE);
                shadow_view.setVisibility(View.GONE);

                slideBar.setVisibility(View.GONE);
                color_text.setVisibility(View.GONE);
                brightness_text.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.GONE);
                brightness_view.setVisibility(View.GONE);

                // "point" layers show only the size controls; speed, radius, amount, rotate and
                // stop point are hidden.
                if (layer.getType().equals("point")) {
                    speed_view.setVisibility(View.GONE);
                    radius_view.setVisibility(View.GONE);
                    stop_point.setVisibility(View.GONE);

                    amount_view.setVisibility(View.GONE);
                    size_view.setVisibility(View.VISIBLE);
                    stop_point_text.setVisibility(View.GONE);
                    stop_view.setVisibility(View.GONE);
                    rotate_view.setVisibility(View.GONE);
                    speed_text.setVisibility(View.GONE);
                    radius_text.setVisibility(View.GONE);
                    amount_text.setVisibility(View.GONE);
                    size_text.setVisibility(View.VISIBLE);
                }
                // Circle, square and heart show all movement controls including amount and rotate,
                // and mark the chip of the current shape.
                if (layer.getType().equals("circle") || layer.getType().equals("square") || layer.getType().equals("heart")) {
                    speed_view.setVisibility(View.VISIBLE);
                    radius_view.setVisibility(View.VISIBLE);
                    amount_view.setVisibility(View.VISIBLE);
                    rotate_view.setVisibility(View.VISIBLE);
                    size_view.setVisibility(View.VISIBLE);
                    stop_point_text.setVisibility(View.VISIBLE);
                    stop_view.setVisibility(View.VISIBLE);
                    stop_point.setVisibility(View.VISIBLE);
                    speed_text.setVisibility(View.VISIBLE);
                    size_text.setVisibility(View.VISIBLE);
                    if (layer.getType().equals("circle")) {
                        circle.setChipBackgroundColorResource(R.color.colorPrimary);
                        circle.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.circle_w));
                    }
                    // For square only the chip background is set here; the icon stays the one from
                    // the layout.
                    if (layer.getType().equals("square")) {
                        square.setChipBackgroundColorResource(R.color.colorPrimary);
                    }
                    if (layer.getType().equals("heart")) {
                        heart.setChipBackgroundColorResource(R.color.colorPrimary);
                        heart.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.heart_w));
                    }
                    radius_text.setVisibility(View.VISIBLE);
                    amount_text.setVisibility(View.VISIBLE);
                }

                // "line" shows the movement controls, marks the line chip with its white icon, and
                // leaves the rotate card as it was set before.
                if (layer.getType().equals("line")) {
                    speed_view.setVisibility(View.VISIBLE);
                    radius_view.setVisibility(View.VISIBLE);
                    amount_view.setVisibility(View.VISIBLE);
                    size_view.setVisibility(View.VISIBLE);
                    stop_point.setVisibility(View.VISIBLE);
                    stop_point_text.setVisibility(View.VISIBLE);
                    stop_view.setVisibility(View.VISIBLE);
                    speed_text.setVisibility(View.VISIBLE);
                    radius_text.setVisibility(View.VISIBLE);
                    size_text.setVisibility(View.VISIBLE);
                    line.setChipBackgroundColorResource(R.color.colorPrimary);
                    line.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.line_w));
                    amount_text.setVisibility(View.VISIBLE);
                }

                if (layer != null) {
                    if (layer.getName() != null)
                        name.setText(layer.getName());
                    // Copies the stop point, count, speed and the scaled radius and size into the
                    // sliders; a radius of 60 shows as 3, and a size of 150 shows as 3.
                    stop_point.setValue(layer.getCurrentType().getStopPoint());
                    amounts.setValue(layer.getCount());
                    speed.setValue(layer.getSpeed());
                    radius.setValue(layer.getRadius() / 20);
                    size.setValue(layer.getSize() / 50);

                }
            } else {
                // Text layers show the fill, shadow, color, brightness and size controls and hide
                // the picture view.
                shadow_text.setVisibility(View.VISIBLE);
                shadow_view.setVisibility(View.VISIBLE);
                filling_text.setVisibility(View.VISIBLE);
                ratios_view.setVisibility(View.VISIBLE);
                colorPickerView.setVisibility(View.VISIBLE);
                brightness_view.setVisibility(View.VISIBLE);
                slideBar.setVisibility(View.VISIBLE);
                size_view.setVisibility(View.VISIBLE);
                color_text.setVisibility(View.VISIBLE);
                brightness_text.setVisibility(View.VISIBLE);
                size_text.setVisibility(View.VISIBLE);
                picture.setVisibility(View.GONE);

                // A text "point" layer hides all movement controls, so only text styling and size
                // stay visible.
                if (layer.getType().equals("point")) {
                    speed_view.setVisibility(View.GONE);
                    radius_view.setVisibility(View.GONE);
                    amount_view.setVisibility(View.GONE);


                    stop_point.setVisibility(View.GONE);
                    stop_point_text.setVisibility(View.GONE);
                    stop_view.setVisibility(View.GONE);
                    rotate_view.setVisibility(View.GONE);
                    speed_text.setVisibility(View.GONE);
                    radius_text.setVisibility(View.GONE);
                    amount_text.setVisibility(View.GONE);
                }
                if (layer.getType().equals("circle") || layer.getType().equals("square") || layer.getType().equals("heart")) {
                    speed_view.setVisibility(View.VISIBLE);
                    radius_view.setVisibility(View.VISIBLE);
                    // Text layers with a shape movement keep amount hidden, unlike shape layers
                    // without a text model.
                    amount_view.setVisibility(View.GONE);
                    colorPickerView.setVisibility(View.VISIBLE);
                    slideBar.setVisibility(View.VISIBLE);
                    rotate_view.setVisibility(View.VISIBLE);
                    size_view.setVisibility(View.VISIBLE);
                    stop_point.setVisibility(View.VISIBLE);
                    stop_view.setVisibility(View.VISIBLE);
                    stop_point_text.setVisibility(View.VISIBLE);
                    brightness_view.setVisibility(View.VISIBLE);
                    speed_text.setVisibility(View.VISIBLE);
                    color_text.setVisibility(View.VISIBLE);
                    size_text.setVisibility(View.VISIBLE);
                    brightness_text.setVisibility(View.VISIBLE);

                    if (layer.getType().equals("circle")) {
                        circle.setChipBackgroundColorResource(R.color.colorPrimary);
                        circle.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.circle_w));
                    }
                    if (layer.getType().equals("square")) {
                        square.setChipBackgroundColorResource(R.color.colorPrimary);
                        square.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.square_w));
                    }
                    if (layer.getType().equals("heart")) {
                        heart.setChipBackgroundColorResource(R.color.colorPrimary);
                        heart.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.heart_w));
                    }
                    radius_text.setVisibility(View.VISIBLE);
                    amount_text.setVisibility(View.GONE);
                }
                // A text "line" layer shows speed, radius and stop point, hides rotate and amount,
                // and marks the line chip.
                if (layer.getType().equals("line")) {
                    speed_view.setVisibility(View.VISIBLE);
                    radius_view.setVisibility(View.VISIBLE);
                    amount_view.setVisibility(View.GONE);
                    colorPickerView.setVisibility(View.VISIBLE);
                    slideBar.setVisibility(View.VISIBLE);
                    rotate_view.setVisibility(View.GONE);
                    stop_point.setVisibility(View.VISIBLE);
                    stop_point_text.setVisibility(View.VISIBLE);
                    stop_view.setVisibility(View.VISIBLE);
                    brightness_view.setVisibility(View.VISIBLE);
                    size_view.setVisibility(View.VISIBLE);
                    speed_text.setVisibility(View.VISIBLE);
                    radius_text.setVisibility(View.VISIBLE);
                    size_text.setVisibility(View.VISIBLE);
                    color_text.setVisibility(View.VISIBLE);
                    brightness_text.setVisibility(View.VISIBLE);
                    line.setChipBackgroundColorResource(R.color.colorPrimary);
                    line.setChipIcon(ContextCompat.getDrawable(getContext(), R.drawable.line_w));
                    amount_text.setVisibility(View.GONE);
                }

                if (layer != null) {
                    // With a name, the name is copied into the field, and the watcher then updates
                    // the text model; with no name, the text model takes the field's current text
                    // instead.
                    if (layer.getName() != null)
                        name.setText(layer.getName());
                    else
                        layer.getText_model().text = name.getText().toString();
                    // Sets the radio groups from the text model's flags; check() calls the group
                    // listeners, which write the same flags back.
                    if (layer.getText_model() != null) {
                        if (layer.getText_model().fill_mode)
                            radioGroup.check(R.id.fillinger);
                        else
                            radioGroup.check(R.id.nonfill);

                        if (layer.getText_model().shadow)
                            shadow_group.check(R.id.shadower);
                        else
                            shadow_group.check(R.id.nonshadow);
                    }
                    // Unlike the branch without a text model, the count is not copied into the
                    // amount slider here, which matches the amount controls being hidden for text
                    // layers.
                    stop_point.setValue(layer.getCurrentType().getStopPoint());
                    speed.setValue(layer.getSpeed());
                    radius.setValue(layer.getRadius() / 20);
                    size.setValue(layer.getSize() / 50);
                }
            }
        }
    }

    /**
     * Returns the sprite list of the layer's current movement by casting it to the class for the
     * given type name; the cast throws a ClassCastException when the current movement is of
     * another class than the name implies.
     */
    public ArrayList<Sprites> get_layer_sprites(Layer layer, String type) {
        int code = -1;

        // Maps the type name to a code: 0 for "point", 1 for "line", 2 for "square", 3 for
        // "circle" and 4 for "heart"; any other name keeps the code -1.
        switch (type) {
            case "point":
                code = 0;
                break;
            case "line":
                code = 1;
                break;
            case "square":
                code = 2;
                break;
            case "circle":
                code = 3;
                break;
            case "heart":
                code = 4;
                break;
        }

        switch (code) {
            // "point" and "line" share this case, so a "point" layer's movement is read as a
            // Line_movement.
            case 0:
            case 1:
                Line_movement line = (Line_movement) layer.getCurrentType();
                return line.getSprites();
            case 2:
                Square_movement square = (Square_movement) layer.getCurrentType();
                return square.getSprites();
            case 3:
                Circle_movement circle = (Circle_movement) layer.getCurrentType();
                return circle.getSprites();

            case 4:
                Heart_movement heart = (Heart_movement) layer.getCurrentType();
                return heart.getSprites();
        }

        // Reached for names outside the five known types; the click handlers call isEmpty on the
        // result without a null check, so a layer passed in from them must have one of those five
        // types.
        return null;
    }
}

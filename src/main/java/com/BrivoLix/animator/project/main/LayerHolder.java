/*
 * RecyclerView row holder for one Layer. The constructor looks up the name, type, portrait and
 * delete views once, and onbindmodel fills them from a Layer. The layer's type string decides
 * which movement class its current type is cast to. The portrait shows that movement's sprite
 * bitmap, or a text icon when the bitmap is null.
 */
package com.BrivoLix.animator.project.main;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BrivoLix.animator.R;
import com.BrivoLix.animator.project.Sprites_movements.Circle_movement;
import com.BrivoLix.animator.project.Sprites_movements.Heart_movement;
import com.BrivoLix.animator.project.Sprites_movements.Line_movement;
import com.BrivoLix.animator.project.Sprites_movements.Square_movement;

public class LayerHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView type;
    public ImageView portrait;
    public View itemView;
    public ImageButton delobj;
    public Layer item;

    public LayerHolder(View itemView) {
        super(itemView);
        this.name = itemView.findViewById(R.id.layer_name);
        this.type = itemView.findViewById(R.id.type_name);
        portrait = itemView.findViewById(R.id.image_item);
        delobj = itemView.findViewById(R.id.delete_object);
        // Also stored in this class's own itemView field, which hides the public field of the same
        // name in RecyclerView.ViewHolder.
        this.itemView=itemView;

    }


    public void onbindmodel(Layer item) {
        // A null item resets nothing, so the row keeps the values from its last binding.
        if (item !=  null){
            this.item=item;
            this.type.setText(item.getType());
            this.name.setText(item.getName());
            // Matching is case-sensitive, and "point" shares the line case. Any other type string
            // leaves the portrait as it was. Each cast throws ClassCastException if getCurrentType
            // returns a different class.
            switch (item.getType()){
                case "circle" :
                    Circle_movement move = (Circle_movement) item.getCurrentType();
                    if (move.getSprite_Image() == null){
                        // A null sprite bitmap gets the text icon as its portrait.
                        portrait.setImageDrawable(itemView.getResources().getDrawable(R.drawable.text_icon));
                    }
                    else portrait.setImageBitmap(move.getSprite_Image());
                    break;
                case "point" : case "line" :
                    Line_movement lineMover = (Line_movement) item.getCurrentType();
                    if (lineMover.getSprite_Image() == null){
                        portrait.setImageDrawable(itemView.getResources().getDrawable(R.drawable.text_icon));
                    }
                    else portrait.setImageBitmap(lineMover.getSprite_Image());
                    break;
                case "square" :
                    Square_movement sq = (Square_movement) item.getCurrentType();
                    if (sq.getSprite_Image() == null){
                        portrait.setImageDrawable(itemView.getResources().getDrawable(R.drawable.text_icon));
                    }
                    else portrait.setImageBitmap(sq.getSprite_Image());
                    break;
                case "heart" :
                    Heart_movement heart = (Heart_movement) item.getCurrentType();
                    if (heart.getSprite_Image() == null){
                        portrait.setImageDrawable(itemView.getResources().getDrawable(R.drawable.text_icon));
                    }
                    else portrait.setImageBitmap(heart.getSprite_Image());
                    break;
            }
        }
    }


}

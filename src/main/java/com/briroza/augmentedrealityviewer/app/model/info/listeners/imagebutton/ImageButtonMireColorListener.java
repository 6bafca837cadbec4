/*
 * Click handler that cycles through a fixed set of color-scale choices and remembers the choice in
 * default shared preferences. The constructor restores the saved index and shows its rotated icon.
 * Each click advances the index, saves it and swaps the icon. It then builds a single texture from
 * the matching drawable and applies it to both held models that have data loaded.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.imagebutton;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.utils.Key;
import com.briroza.augmentedrealityviewer.app.utils.Texture;

import java.util.ArrayList;

public class ImageButtonMireColorListener implements View.OnClickListener {

    private int currentColor;
    private Context context;
    public ImageButtonMireColorListener(Context context,ImageButton imageButton) {
        this.context = context;
        // The saved index defaults to 0 when nothing was stored yet.
        currentColor = PreferenceManager.getDefaultSharedPreferences(context).getInt("color_mire_preference",0);
        // A saved index at or past the end of the rotated-icon array falls back to 0 so the lookup
        // below stays in range.
        if(Key.ID_COLOR_MIRE_ROTATED.length <= currentColor) {
            currentColor = 0;
        }
        imageButton.setImageDrawable(context.getDrawable(Key.ID_COLOR_MIRE_ROTATED[currentColor]));

    }

    @Override
    public void onClick(View v) {
        // Advances cyclically, e.g. with 4 entries index 3 wraps to 0.
        currentColor++;
        currentColor%=Key.ID_COLOR_MIRE_ROTATED.length;

        // apply() writes the preference in the background, so the click handler does not wait on
        // storage.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("color_mire_preference",currentColor).apply();


        ((ImageButton)v).setImageDrawable(context.getDrawable(Key.ID_COLOR_MIRE_ROTATED[currentColor]));


        // One texture list is built per click and the same instance is handed to both models.
        ArrayList<Texture> colorTextures = new ArrayList<>();
        // ID_COLOR_MIRE is indexed with the rotated array's index, so it needs at least as many
        // entries or this throws ArrayIndexOutOfBoundsException.
        colorTextures.add(Texture.loadTextureFromDrawable(context.getDrawable(Key.ID_COLOR_MIRE[currentColor])));

        ModelElements firstModel = ModelHolder.getInstance().getFirstModel();
        // Models without loaded data are skipped; only loaded ones get the texture and the
        // color-scale change flag.
        if(firstModel.isDataLoaded()) {
            firstModel.setMainObjectTexture(colorTextures);
            firstModel.setColorScaleChanged();
        }

        ModelElements secondModel = ModelHolder.getInstance().getSecondModel();
        if(secondModel.isDataLoaded()) {
            secondModel.setMainObjectTexture(colorTextures);
            secondModel.setColorScaleChanged();
        }


    }
}

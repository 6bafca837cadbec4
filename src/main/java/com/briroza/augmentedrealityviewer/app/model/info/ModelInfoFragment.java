/*
 * Builds and keeps current an information panel for the two models held by ModelHolder, with one
 * column per model. Each column gets a visibility and transparency section per object, then either
 * 2D parameters (extend seekbar, frequency spinner) or 3D parameters (extend, offset and cut
 * fields), then a description with measure range and point counts. The instance registers itself
 * as change and reload listener on both models. onChange rebuilds a whole column, and onReloaded
 * updates only its statistics. Extend or frequency edits start a reload by adding a
 * ModelReloaderFragment, whose result comes back through onActivityResult, which removes the task
 * fragment and marks the model reloaded.
 */
package com.briroza.augmentedrealityviewer.app.model.info;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.checkradio.CheckBoxMainObjectShowListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.checkradio.CheckBoxOptionalObjectShowListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.checkradio.CheckBoxTextureShowListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.checkradio.CutListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext.EditTextAngleOffsetListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext.EditTextBeginAngleCutListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext.EditTextEndAngleCutListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext.EditTextExtendListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext.EditTextMainObjectTransparencyListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext.EditTextOptionalObjectTransparencyListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext.EditTextRadiusOffsetListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.imagebutton.ImageButtonMireColorListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.seekbar.SeekBarMainObjectTransparencyListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.seekbar.SeekBarOptionalObjectTransparencyListener;
import com.briroza.augmentedrealityviewer.app.model.info.listeners.spinner.SpinnerFrequenciesListener;
import com.briroza.augmentedrealityviewer.app.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.rajawali.Object3D;

@SuppressWarnings("FieldCanBeLocal")
public class ModelInfoFragment implements View.OnClickListener,
        ModelElements.OnChangeListener,
        ModelElements.OnReloadListener {

    /**
     * Each model has its own tag and code, so the two reload tasks can run side by side. The tag
     * finds the task fragment again for removal, and the code tells onActivityResult which model
     * finished.
     */
    private static final String FIRST_TASK_FRAGMENT_TAG = "first_reload_task_fragment_tag";
    private static final int FIRST_TASK_FRAGMENT_CODE = 0;

    private static final String SECOND_TASK_FRAGMENT_TAG = "second_reload_task_fragment_tag";
    private static final int SECOND_TASK_FRAGMENT_CODE = 1;

    /**
     * Bundle keys for the loading panel's stub ID and inflated ID, handed to every
     * ModelReloaderFragment.
     */
    private static final String VIEW_STUB_ID_BUNDLE_KEY = "view_stub_id";
    private static final String VIEW_STUB_INFLATED_ID_BUNDLE_KEY = "view_stub_inflated_id";

    /**
     * Screen density, used to turn the frequency view's margins into pixels.
     */
    private final float mDensity;

    private View mRootView;

    /**
     * Slot 0 is the first model and slot 1 the second. Each holds that model's own 2D extend
     * seekbar layout, so it can be hidden when the shared seekbar takes over. A slot is null when
     * its model has no 2D parameter view.
     */
    private final View[] extendsSeekbar = new View[2];

    private Context mContext;

    private LinearLayout mFirstModelElementsView;
    private LinearLayout mSecondModelElementsView;

    private FragmentManager mFragmentManager;

    /**
     * The density must be read before the initView calls, because initFrequenciesView uses it. The
     * first model's column is built before the second's, so while the first is built, slot 1 of
     * extendsSeekbar is still null. Listeners are added only after both columns exist, since
     * onChange and onReloaded look up views inside them.
     */
    private ModelInfoFragment(ViewGroup root, Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;

        // Because a root is passed, the layout is attached to it and the root itself is returned,
        // so later lookups search the whole attached panel.
        mRootView = View.inflate(context, R.layout.fragment_model_info, root);

        mFirstModelElementsView = mRootView.findViewById(R.id.first_model_elements_view);
        mSecondModelElementsView = mRootView.findViewById(R.id.second_model_elements_view);

        ImageButton buttonColorMire = mRootView.findViewById(R.id.commons_mire_color_btn);
        buttonColorMire.setOnClickListener(new ImageButtonMireColorListener(mContext, buttonColorMire));

        // The density is read before the views are built, since initFrequenciesView uses it.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        mDensity = outMetrics.density;

        initView(ModelHolder.getInstance().getFirstModel(), mFirstModelElementsView);
        initView(ModelHolder.getInstance().getSecondModel(), mSecondModelElementsView);

        ModelHolder.getInstance().getFirstModel().addOnChangeListener(this);
        ModelHolder.getInstance().getSecondModel().addOnChangeListener(this);

        ModelHolder.getInstance().getFirstModel().addReloadListener(this);
        ModelHolder.getInstance().getSecondModel().addReloadListener(this);
    }

    /**
     * Entry point: the instance is never returned, so it is reached afterwards only through the
     * listeners and result targets it registers.
     */
    public static void inflateModelInfoIn(ViewGroup root, Context context, FragmentManager fragmentManager) {
        new ModelInfoFragment(root, context, fragmentManager);
    }

    /**
     * The listener is cleared before setProgress, so the programmatic change reaches no listener,
     * and then a fresh shared listener is attached.
     */
    private void initCommonExtends(int progressToSet) {
        SeekBar seekBar = mRootView.findViewById(R.id.extends_sb_all);

        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(progressToSet);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAll());
    }

    /**
     * Picks one of three layouts: full data loaded (elements, parameters, description); only the
     * main model loaded (elements only); or nothing (placeholder). It also decides whether the
     * shared extend seekbar and mire colour controls are shown, based on both models' state.
     */
    private void initView(ModelElements modelElements, LinearLayout toAddView) {
        if (modelElements.isDataLoaded()) {
            initModelElementsView(modelElements, toAddView);
            if (modelElements.getData().is3DMeasures()) {
                initParameters3DView(modelElements, toAddView);
            } else {
                initParameters2DView(modelElements, toAddView);
            }

            // For 2D data with a similar other model, the shared seekbar replaces both per-model
            // seekbars. If the other model has no data, it replaces this model's seekbar only. In
            // any other case the shared seekbar's visibility is left as it was.
            if (!modelElements.getData().is3DMeasures()) {
                ModelElements anotherModel = null;

                if (modelElements.isFirst()) {
                    anotherModel = ModelHolder.getInstance().getSecondModel();
                } else {
                    anotherModel = ModelHolder.getInstance().getFirstModel();
                }

                if (modelElements.checkIfSimilar(anotherModel)) {
                    mRootView.findViewById(R.id.commons_extends).setVisibility(View.VISIBLE);
                    initCommonExtends((int) modelElements.getExtendValue());

                    if (extendsSeekbar[0] != null) {
                        extendsSeekbar[0].setVisibility(View.GONE);
                    }

                    if (extendsSeekbar[1] != null) {
                        extendsSeekbar[1].setVisibility(View.GONE);
                    }
                } else if (anotherModel == null || anotherModel.getData() == null) {
                    mRootView.findViewById(R.id.commons_extends).setVisibility(View.VISIBLE);
                    initCommonExtends((int) modelElements.getExtendValue());

                    if (modelElements.isFirst()) {
                        // This model's slot was just filled by initParameters2DView above, so it
                        // is not null here.
                        extendsSeekbar[0].setVisibility(View.GONE);
                    }  else {
                        extendsSeekbar[1].setVisibility(View.GONE);
                    }
                }


            } else {
                // 3D data has its own extend field, so the shared seekbar is hidden.
                mRootView.findViewById(R.id.commons_extends).setVisibility(View.GONE);
            }

            //Show when component existing
            mRootView.findViewById(R.id.commons_mire_color_layout).setVisibility(View.VISIBLE);
            initModelDescriptionView(modelElements, toAddView);
        } else if (modelElements.isMainModelLoaded()) {
            // No parameter view exists for this model here, so its seekbar slot is cleared.
            initModelElementsView(modelElements, toAddView);
            if (modelElements.isFirst()) {
                extendsSeekbar[0] = null;
            } else {
                extendsSeekbar[1] = null;
            }

            // With both slots empty, no model offers a 2D extend, so the shared controls are
            // hidden.
            if (extendsSeekbar[0] == null && extendsSeekbar[1] == null) {
                mRootView.findViewById(R.id.commons_extends).setVisibility(View.GONE);
                mRootView.findViewById(R.id.commons_mire_color_layout).setVisibility(View.GONE);
            } else {
                ModelElements anotherModel = null;

                if (modelElements.isFirst()) {
                    anotherModel = ModelHolder.getInstance().getSecondModel();
                } else {
                    anotherModel = ModelHolder.getInstance().getFirstModel();
                }

                // The shared seekbar stays visible only while the other model still has 2D data.
                if (anotherModel.getData() != null && !anotherModel.getData().is3DMeasures()) {
                    mRootView.findViewById(R.id.commons_extends).setVisibility(View.VISIBLE);
                    initCommonExtends((int) modelElements.getExtendValue());
                }
            }
        } else {
            // Same slot bookkeeping as the main-model-only case, after showing the placeholder.
            initNoDataView(toAddView);

            if (modelElements.isFirst()) {
                extendsSeekbar[0] = null;
            } else {
                extendsSeekbar[1] = null;
            }

            if (extendsSeekbar[0] == null && extendsSeekbar[1] == null) {
                mRootView.findViewById(R.id.commons_extends).setVisibility(View.GONE);
                mRootView.findViewById(R.id.commons_mire_color_layout).setVisibility(View.GONE);
            } else {
                ModelElements anotherModel = null;

                if (modelElements.isFirst()) {
                    anotherModel = ModelHolder.getInstance().getSecondModel();
                } else {
                    anotherModel = ModelHolder.getInstance().getFirstModel();
                }

                if (anotherModel.getData() != null && !anotherModel.getData().is3DMeasures()) {
                    mRootView.findViewById(R.id.commons_extends).setVisibility(View.VISIBLE);
                    initCommonExtends((int) modelElements.getExtendValue());
                }
            }
        }
    }

    private void initNoDataView(LinearLayout layout) {
        View.inflate(mContext, R.layout.model_info_no_data, layout);
    }

    /**
     * Fills the description section: component name from the XML (or empty text), min and max of
     * the current measures with their unit, the number of measure points, and the vertex count of
     * the displayed object.
     */
    private void initModelDescriptionView(final ModelElements modelElements, final LinearLayout layout) {
        View.inflate(mContext, R.layout.model_info_description, layout);

        if (modelElements.getData().getXml() != null) {
            ((TextView) layout.findViewById(R.id.model_description_text_view))
                    .setText(modelElements.getData().getXml().getTextOf("Component", "Name"));
        } else {
            ((TextView) layout.findViewById(R.id.model_description_text_view))
                    .setText("");
        }

        int nbMeasures = modelElements.getData().getNumberOfPointLoaded();
        // Index 0 is shown as the minimum and index 1 as the maximum.
        double[] min_max = Utils.getMinMaxOfArray(modelElements.getData().getCurrentMeasures());

        // Allows up to 16 fraction digits, drops trailing zeros and uses no grouping, so 2.50
        // shows as "2.5" and 3.0 as "3".
        DecimalFormat formatter = new DecimalFormat("#.################");

        ((TextView) layout.findViewById(R.id.model_info_min_value_text_field))
                .setText(mContext.getString(R.string.string_twice_text,
                        formatter.format(min_max[0]), modelElements.getData().getDataUnit()));
        ((TextView) layout.findViewById(R.id.model_info_max_value_text_field))
                .setText(mContext.getString(R.string.string_twice_text,
                        formatter.format(min_max[1]), modelElements.getData().getDataUnit()));

        ((TextView) layout.findViewById(R.id.model_info_nb_point_measures_text_view))
                .setText(mContext.getString(R.string.int_text, nbMeasures));

        // Vertices are summed over all optional objects, or else taken from the image square, or
        // stay 0. For example, optional objects with 120 and 80 vertices give 200.
        int nbPoints = 0;

        if (modelElements.getOptionalObject() != null) {
            for (Object3D object : modelElements.getOptionalObject()) {
                nbPoints += object.getGeometry().getNumVertices();
            }
        } else if (modelElements.getImageSquare() != null) {
            nbPoints = modelElements.getImageSquare().getObject().getGeometry().getNumVertices();
        }

        ((TextView) layout.findViewById(R.id.model_info_nb_point_object_text_view))
                .setText(mContext.getString(R.string.int_text, nbPoints));
    }

    /**
     * Each section is inflated with no parent and added by hand. The returned view is then the
     * section itself, so findViewById resolves this section's controls and not those of an earlier
     * section in the column with the same IDs.
     */
    private void initModelElementsView(final ModelElements modelElements, final LinearLayout layout) {
        View modelElementsView = View.inflate(mContext, R.layout.model_info_element, null);

        TextView sectionNameTextView = modelElementsView.findViewById(R.id.model_info_section_name_text_view);
        sectionNameTextView.setText(R.string.model_info_section_name_text_0);

        TextView modelNameTextView = modelElementsView.findViewById(R.id.model_name);
        modelNameTextView.setText(modelElements.getFileName());

        CheckBox checkBoxMainObjectShow = modelElementsView.findViewById(R.id.model_show_cb);
        SeekBar sliderMainObjectTransparency = modelElementsView.findViewById(R.id.model_transparency_sb);
        EditText editTextMainObjectTransparency = modelElementsView.findViewById(R.id.model_transparency_edit_text);

        checkBoxMainObjectShow.setChecked(modelElements.isShowingMainObject());
        checkBoxMainObjectShow.setOnClickListener(new CheckBoxMainObjectShowListener(modelElements));

        sliderMainObjectTransparency.setOnSeekBarChangeListener(
                new SeekBarMainObjectTransparencyListener(modelElements, editTextMainObjectTransparency));

        // The text listener is attached before setText, so the initial value also passes through
        // it.
        editTextMainObjectTransparency.addTextChangedListener(
                new EditTextMainObjectTransparencyListener(modelElements, sliderMainObjectTransparency));
        editTextMainObjectTransparency.setText(mContext.getString(R.string.string_text,
                Float.toString(modelElements.getMainObjectTransparency())));

        layout.addView(modelElementsView);

        // A second section, with its own show and transparency controls, appears only when an
        // optional object or an image square exists.
        if (modelElements.getOptionalObject() != null || modelElements.getImageSquare() != null) {
            modelElementsView = View.inflate(mContext, R.layout.model_info_element, null);

            // The section is named after the last path segment of the 3D image path, or else of
            // the image path. For "models/part/shape.obj", lastIndexOf gives the last slash and
            // the name is "shape.obj". A path with no slash gives -1, so the whole string is used.
            String filePath = modelElements.getData().getXml().getObj3DImg();

            if (filePath == null) {
                filePath = modelElements.getData().getXml().getImagePath();
            }

            String name = "";

            if (filePath != null) {
                int index = filePath.lastIndexOf("/");

                name = filePath.substring(index + 1);
            }

            TextView modelElementsNameTextView = modelElementsView.findViewById(R.id.model_name);
            modelElementsNameTextView.setText(name);

            sectionNameTextView = modelElementsView.findViewById(R.id.model_info_section_name_text_view);
            sectionNameTextView.setText(R.string.model_info_section_name_text_1);

            CheckBox checkBoxOptionalObjectShow = modelElementsView.findViewById(R.id.model_show_cb);
            SeekBar sliderOptionalObjectTransparency = modelElementsView.findViewById(R.id.model_transparency_sb);
            EditText editTextOptionalObjectTransparency = modelElementsView.findViewById(R.id.model_transparency_edit_text);

            checkBoxOptionalObjectShow.setChecked(modelElements.isShowingOptionalObject());
            checkBoxOptionalObjectShow.setOnClickListener(new CheckBoxOptionalObjectShowListener(modelElements));

            sliderOptionalObjectTransparency.setOnSeekBarChangeListener(
                    new SeekBarOptionalObjectTransparencyListener(modelElements, editTextOptionalObjectTransparency));

            editTextOptionalObjectTransparency.addTextChangedListener(
                    new EditTextOptionalObjectTransparencyListener(modelElements, sliderOptionalObjectTransparency));
            editTextOptionalObjectTransparency.setText(mContext.getString(R.string.string_text,
                    Float.toString(modelElements.getOptionalObjectTransparency())));

            layout.addView(modelElementsView);
        }
    }

    /**
     * Works out which model a control belongs to from where the control sits in the view tree,
     * then reloads that model under its own tag and code.
     */
    private void reloadDataFunc(View view) {
        if (isFromFirstData(view)) {
            reloadData(FIRST_TASK_FRAGMENT_CODE, FIRST_TASK_FRAGMENT_TAG, ModelHolder.getInstance().getFirstModel());
        } else {
            reloadData(SECOND_TASK_FRAGMENT_CODE, SECOND_TASK_FRAGMENT_TAG, ModelHolder.getInstance().getSecondModel());
        }
    }

    /**
     * Inflating into the column returns the column itself, so later lookups search this model's
     * whole column. That is why the frequency view, added in the same column, is found too.
     */
    private void initParameters2DView(final ModelElements modelElements, final LinearLayout layout) {
        View parameters2DView = View.inflate(mContext, R.layout.model_info_parameters_2d, layout);

        // Records this model's seekbar layout, so initView can hide it when the shared seekbar is
        // used.
        extendsSeekbar[modelElements.isFirst() ? 0 : 1] = parameters2DView.findViewById(R.id.extends_sb_layout);
        SeekBar seekBar = parameters2DView.findViewById(R.id.extends_sb);

        // Detaching first keeps the programmatic setProgress from reaching any listener.
        seekBar.setOnSeekBarChangeListener(null);

        seekBar.setProgress((int) modelElements.getExtendValue());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is stored as 0.001, so the extend value never becomes zero; progress
                // 7 is stored as 7.0. The model changes on every move, but a reload starts only
                // when the touch is released.
                double progressToSet = progress;

                if (progressToSet == 0) {
                    progressToSet = 0.001;
                }

                modelElements.setExtendValue(progressToSet);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                reloadDataFunc(seekBar);
            }
        });

        // Frequency controls appear only when the XML lists frequencies; otherwise the frequency
        // view is collapsed.
        if ((modelElements.getData().getXml() != null && modelElements.getData().getXml().getFrequencies() != null)) {
            initFrequenciesView(modelElements, layout);

            final Spinner spinner = parameters2DView.findViewById(R.id.frequencies_spinner);
            View nextFrequencyButton = layout.findViewById(R.id.increment_spinner);

            // Steps to the next frequency and wraps around: with 4 entries at position 3, (3 + 1)
            // % 4 selects 0.
            nextFrequencyButton.setOnClickListener(v -> spinner.setSelection((spinner.getSelectedItemPosition() + 1) % spinner.getCount()));

            // Replaces the SpinnerFrequenciesListener set by initFrequenciesView. The first
            // callback, which reports the initial selection, is ignored.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                boolean initialSelectionSkipped = false;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (initialSelectionSkipped) {
                        // The tag holds the index last applied. Picking the same index does
                        // nothing, while a different one stores it and reloads. The tag then
                        // becomes -1, so every later pick differs until onReloaded writes the
                        // applied index back. For example, with tag 2, picking 3 reloads and sets
                        // the tag to -1.
                        if ((int) spinner.getTag() != position) {
                            modelElements.setSelectedFrequency(position);

                            reloadDataFunc(spinner);

                            spinner.setTag(-1);
                        }
                    } else {
                        initialSelectionSkipped = true;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            hideFrequenciesView(layout);
        }

        CheckBox checkBoxTextureShow = parameters2DView.findViewById(R.id.model_info_show_texture);

        checkBoxTextureShow.setChecked(modelElements.isShowingTexture());
        checkBoxTextureShow.setOnClickListener(new CheckBoxTextureShowListener(modelElements));
    }

    /**
     * 3D parameters: each edit field is first given the model's current value and then a listener
     * that writes edits back. Reloading is left to the explicit reload button.
     */
    private void initParameters3DView(final ModelElements modelElements, final LinearLayout layout) {
        View parameters3DView =
                View.inflate(mContext, R.layout.model_info_parameters_3d, layout);

        EditText extendsEditText = parameters3DView.findViewById(R.id.extends_edit_text);

        extendsEditText.setText(mContext.getString(R.string.string_text,
                Double.toString(modelElements.getExtendValue())));

        extendsEditText.addTextChangedListener(new EditTextExtendListener(modelElements, extendsEditText));

        EditText angleOffsetEditText = parameters3DView.findViewById(R.id.offset_angle_edit_text);

        angleOffsetEditText.setText(mContext.getString(R.string.string_text,
                Double.toString(modelElements.getAngleOffsetValue())));

        angleOffsetEditText.addTextChangedListener(new EditTextAngleOffsetListener(modelElements, angleOffsetEditText));

        EditText radiusOffsetEditText = parameters3DView.findViewById(R.id.offset_radius_edit_text);

        radiusOffsetEditText.setText(mContext.getString(R.string.string_text,
                Double.toString(modelElements.getRadiusOffsetValue())));
        // The hint repeats the starting value, so it still shows if the user clears the field.
        radiusOffsetEditText.setHint(radiusOffsetEditText.getText());

        radiusOffsetEditText.addTextChangedListener(new EditTextRadiusOffsetListener(modelElements, radiusOffsetEditText));

        // A frequency spinner is shown when the XML lists frequencies, or when data is loaded
        // without XML, in which case the data's own single frequency is offered.
        if ((modelElements.getData().getXml() != null && modelElements.getData().getXml().getFrequencies() != null)
                || (modelElements.isDataLoaded() && modelElements.getData().getXml() == null)) {

            initFrequenciesView(modelElements, layout);

        } else {
            hideFrequenciesView(layout);
        }

        CheckBox checkBoxTextureShow = parameters3DView.findViewById(R.id.model_info_show_texture);

        checkBoxTextureShow.setChecked(modelElements.isShowingTexture());

        checkBoxTextureShow.setOnClickListener(new CheckBoxTextureShowListener(modelElements));

        CheckBox checkBoxFrontCut = parameters3DView.findViewById(R.id.model_info_front_cut_check_box);
        checkBoxFrontCut.setOnClickListener(new CutListener(modelElements, checkBoxFrontCut));

        EditText beginAngleCutEditText = parameters3DView.findViewById(R.id.model_info_begin_cut_angle_edit_text);
        beginAngleCutEditText.addTextChangedListener(new EditTextBeginAngleCutListener(modelElements, beginAngleCutEditText));

        EditText endAngleCutEditText = parameters3DView.findViewById(R.id.model_info_end_cut_angle_edit_text);
        endAngleCutEditText.addTextChangedListener(new EditTextEndAngleCutListener(modelElements, endAngleCutEditText));

        // The reload button routes through onClick, which checks its ID.
        View reloadButton = parameters3DView.findViewById(R.id.reload_data_button);
        reloadButton.setOnClickListener(this);
    }

    /**
     * Besides GONE, the view gets zero-size layout params. initFrequenciesView replaces these
     * params when it shows the view again.
     */
    private void hideFrequenciesView(LinearLayout layout) {
        View frequencyView = layout.findViewById(R.id.model_info_frequency_view);
        frequencyView.setVisibility(View.GONE);
        frequencyView.setLayoutParams(
                new LinearLayout.LayoutParams(0, 0));
    }

    /**
     * Shows the frequency view with margins and fills the spinner with the available frequencies,
     * preselecting the model's current index.
     */
    private void initFrequenciesView(final ModelElements modelElements, final LinearLayout layout) {
        View frequenciesView = layout.findViewById(R.id.model_info_frequency_view);
        frequenciesView.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The density is cut to an int before multiplying, so density 2.625 becomes 2 and gives 12
        // px side margins and a 10 px bottom margin. Density 0.75 becomes 0 and gives no margins.
        lp.setMargins(
                6 * (int)mDensity,
                0,
                6 * (int)mDensity,
                5 * (int)mDensity);

        frequenciesView.setLayoutParams(lp);

        List<String> frequencies = new ArrayList<>();
        // Without XML, the list holds just the data's one frequency as text; otherwise it holds
        // every XML frequency, in order.
        if (modelElements.isDataLoaded() && (modelElements.getData().getXml() == null)) {
            frequencies.add(Double.toString(modelElements.getData().getFrequency()));
        } else {
            Collections.addAll(frequencies, modelElements.getData().getXml().getFrequencies());
        }

        ArrayAdapter<String> frequenciesSpinnerAdapter =
                new ArrayAdapter<>(mContext, R.layout.custom_spinner_item, frequencies);

        frequenciesSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        Spinner spinner = frequenciesView.findViewById(R.id.frequencies_spinner);

        spinner.setAdapter(frequenciesSpinnerAdapter);

        // The tag is set before the selection, so a tag-checking listener already sees the applied
        // index when the selection callback arrives.
        spinner.setTag(modelElements.getSelectedFrequency());
        spinner.setSelection(modelElements.getSelectedFrequency());
        spinner.setOnItemSelectedListener(new SpinnerFrequenciesListener(modelElements));

        ((TextView)frequenciesView.findViewById(R.id.frequencies_unit_text_view))
                .setText(modelElements.getData().getFrequencyUnit());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_data_button) {
            reloadDataFunc(v);
        }
    }

    /**
     * Climbs parent by parent until it meets one of the two model columns, so the view must sit
     * somewhere inside one of them.
     */
    private boolean isFromFirstData(View current) {
        View parent = (View)current.getParent();

        if (parent.equals(mFirstModelElementsView)) {
            return true;
        } else if (parent.equals(mSecondModelElementsView)) {
            return false;
        }

        return isFromFirstData(parent);
    }

    /**
     * Builds a headless ModelReloaderFragment that carries the loading panel IDs, a task reloading
     * this model, the root view for its panel, and this instance with the code to report back. It
     * is added under the model's tag so handleEndTask can find it.
     */
    private void reloadData(int code, String fragmentTag, ModelElements modelElements) {
        Bundle args = new Bundle();
        args.putInt(VIEW_STUB_ID_BUNDLE_KEY, R.id.fragment_model_info_data_stub_loading);
        args.putInt(VIEW_STUB_INFLATED_ID_BUNDLE_KEY, R.id.fragment_model_info_panel_loading);

        ModelReloaderFragment modelReloaderFragment = new ModelReloaderFragment();
        modelReloaderFragment.setArguments(args);
        modelReloaderFragment.setTask(new ModelReloaderTask(mContext, modelReloaderFragment,
                modelElements));
        modelReloaderFragment.setParent(mRootView);
        modelReloaderFragment.setResultClass(this, code);
        mFragmentManager.beginTransaction()
                .add(modelReloaderFragment, fragmentTag)
                .commit();
    }

    /**
     * Gets the code passed in reloadData. The finished task fragment is removed before the model
     * is marked reloaded, and unknown codes are ignored.
     */
    void onActivityResult(int code) {
        switch (code) {
            case FIRST_TASK_FRAGMENT_CODE:
                handleEndTask(FIRST_TASK_FRAGMENT_TAG);
                ModelHolder.getInstance().getFirstModel().setReloaded();
                break;
            case SECOND_TASK_FRAGMENT_CODE:
                handleEndTask(SECOND_TASK_FRAGMENT_TAG);
                ModelHolder.getInstance().getSecondModel().setReloaded();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no fragment is registered under the tag.
     */
    private void handleEndTask(String fragmentTag) {
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);

        if (fragment != null) {
            // State loss is allowed because the result can arrive after the host's state has been
            // saved, when a plain commit would throw. The retained fragment is removed through its
            // own manager, which is a new activity's after a rotation.
            fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Equality with the first model picks the first column, and any other model rebuilds the
     * second. The column is emptied first, since initView only adds views.
     */
    @Override
    public void onChange(ModelElements changedModelElements) {
        if (ModelHolder.getInstance().getFirstModel().equals(changedModelElements)) {
            mFirstModelElementsView.removeAllViews();
            initView(changedModelElements, mFirstModelElementsView);
        } else {
            mSecondModelElementsView.removeAllViews();
            initView(ModelHolder.getInstance().getSecondModel(), mSecondModelElementsView);
        }
    }

    /**
     * Refreshes the point count, min and max, and spinner selection in place, without rebuilding
     * the column. Each column is matched the same way as in onChange.
     */
    @Override
    public void onReloaded(ModelElements reloadedModelElements) {
        int totalPoints = reloadedModelElements.getData().getNumberOfPointLoaded();
        double[] min_max = Utils.getMinMaxOfArray(reloadedModelElements.getData().getCurrentMeasures());

        DecimalFormat formatter = new DecimalFormat("#.################");

        if (reloadedModelElements.equals(ModelHolder.getInstance().getFirstModel())) {
            ((TextView) mFirstModelElementsView.findViewById(R.id.model_info_nb_point_measures_text_view))
                    .setText(mContext.getString(R.string.int_text, totalPoints));

            ((TextView) mFirstModelElementsView.findViewById(R.id.model_info_min_value_text_field))
                    .setText(mContext.getString(R.string.string_twice_text, formatter.format(min_max[0]),
                            reloadedModelElements.getData().getDataUnit()));
            ((TextView) mFirstModelElementsView.findViewById(R.id.model_info_max_value_text_field))
                    .setText(mContext.getString(R.string.string_twice_text, formatter.format(min_max[1]),
                            reloadedModelElements.getData().getDataUnit()));

            Spinner spinner = mFirstModelElementsView.findViewById(R.id.frequencies_spinner);

            AdapterView.OnItemSelectedListener itemSelectedListener = spinner.getOnItemSelectedListener();

            // Writing the index into the tag before the selection makes the next callback see
            // position equal to tag. For example, with index 3, setSelection(3) leads to no second
            // reload. The listener read above is then set back on the spinner.
            spinner.setTag(reloadedModelElements.getSelectedFrequency());
            spinner.setSelection(reloadedModelElements.getSelectedFrequency());
            spinner.setOnItemSelectedListener(itemSelectedListener);
        } else {
            ((TextView) mSecondModelElementsView.findViewById(R.id.model_info_nb_point_measures_text_view))
                    .setText(mContext.getString(R.string.int_text, totalPoints));

            ((TextView) mSecondModelElementsView.findViewById(R.id.model_info_min_value_text_field))
                    .setText(mContext.getString(R.string.string_twice_text, formatter.format(min_max[0]),
                            reloadedModelElements.getData().getDataUnit()));
            ((TextView) mSecondModelElementsView.findViewById(R.id.model_info_max_value_text_field))
                    .setText(mContext.getString(R.string.string_twice_text, formatter.format(min_max[1]),
                            reloadedModelElements.getData().getDataUnit()));

            Spinner spinner = mSecondModelElementsView.findViewById(R.id.frequencies_spinner);

            AdapterView.OnItemSelectedListener itemSelectedListener = spinner.getOnItemSelectedListener();

            spinner.setTag(reloadedModelElements.getSelectedFrequency());
            spinner.setSelection(reloadedModelElements.getSelectedFrequency());
            spinner.setOnItemSelectedListener(itemSelectedListener);
        }
    }

    /**
     * Shared extend seekbar: it does nothing while moving. On release, it gives the same value to
     * every model with data and starts one reload per model.
     */
    private class OnSeekBarChangeListenerAll implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            double progressToSet = seekBar.getProgress();

            // As with the per-model seekbar, progress 0 becomes 0.001, so no model gets a zero
            // extend.
            if (progressToSet == 0) {
                progressToSet = 0.001;
            }

            ModelElements firstModelElements = ModelHolder.getInstance().getFirstModel();
            ModelElements secondModelElements = ModelHolder.getInstance().getSecondModel();

            // A model without data is skipped, so only loaded models are reloaded.
            if (firstModelElements != null && firstModelElements.getData() != null) {
                firstModelElements.setExtendValue(progressToSet);
                reloadData(FIRST_TASK_FRAGMENT_CODE, FIRST_TASK_FRAGMENT_TAG, firstModelElements);
            }
            if (secondModelElements != null && secondModelElements.getData() != null) {
                secondModelElements.setExtendValue(progressToSet);
                reloadData(SECOND_TASK_FRAGMENT_CODE, SECOND_TASK_FRAGMENT_TAG, secondModelElements);
            }
        }
    }
}

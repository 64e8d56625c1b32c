/*
 * Shows one genre row in the genre_item layout with its name, its value text and a checkbox set to
 * the state passed to the constructor. The checkbox field is public, so callers can read or change
 * the selection after the view exists. onCreateView finds the views first, then sets the checked
 * state, then the texts, and createView only delegates to it.
 */
package com.ralvano.app.fragments.item;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvano.app.R;

@SuppressLint("ValidFragment")
public class GenreItem extends Fragment {


    TextView nameView;
    TextView valueView;
    public CheckBox checkBox;
    String genreName;
    String genreValue;
    boolean checked;


    /**
     * The Boolean is unboxed into the primitive field, so a null argument throws
     * NullPointerException here.
     */
    public GenreItem(String name, String value, Boolean checked) {
        this.genreName = name;
        this.genreValue = value;
        this.checked    = checked;
    }

    private void bindText(){
        valueView.setText(genreValue);
        nameView.setText(genreName);
    }

    private void bindViews(View rootView){
        nameView = rootView.findViewById(R.id.genre_name);
        valueView = rootView.findViewById(R.id.genre_value);
        checkBox = rootView.findViewById(R.id.genre_checkbox);
    }

    /**
     * Sets only the initial state. Later toggles live in the CheckBox and do not change the
     * checked field.
     */
    private void bindChecked(){
        checkBox.setChecked(checked);
    }

    public View createView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ){
        return onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.genre_item, container, false);
        bindViews(rootView);
        bindChecked();
        bindText();
        return rootView;
    }
}

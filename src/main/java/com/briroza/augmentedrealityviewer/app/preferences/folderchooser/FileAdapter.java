/*
 * Shows File entries by name in a ListView and orders them so that entries of the same kind are
 * alphabetical, ignoring case, with plain files placed before directories. The folder chooser
 * builds one from a folder listing and calls sort before showing it.
 */
package com.briroza.augmentedrealityviewer.app.preferences.folderchooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Comparator;
import java.util.List;

public class FileAdapter extends ArrayAdapter<File> {
    private LayoutInflater mInflater;

    public FileAdapter(Context context, int resource, List<File> fileList) {
        super(context, resource, fileList);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File currFile = getItem(position);
        TextView textView = (TextView) convertView;

        // A recycled row is reused as is; otherwise simple_list_item_1 is inflated, and that
        // layout is a single TextView, so the cast holds.
        if (textView == null) {
            textView = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, null);
        }
        textView.setText(currFile.getName());
        return textView;
    }

    public void sort(){
        super.sort(new FileTypeComparator());
    }

    /**
     * Provides result for the comparison of the list items
     */
    private class FileTypeComparator implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {
            // Same kind sorts by name ignoring case, e.g. directories "b" and "A" compare 'b'
            // against 'a' and give a positive result, so "A" comes first.
            if((file1.isDirectory() && file2.isDirectory())||(file1.isFile() && file2.isFile())){
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
            else if(file1.isDirectory() && file2.isFile()){
                // A positive result puts the directory after the file.
                return 1;
            }
            else{
                return -1;
            }
        }

    }
}

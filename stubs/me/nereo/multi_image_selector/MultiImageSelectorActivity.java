// Small working replacement for the multi-image-selector library's picker Activity, which no registry serves: only the members this app calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/** Lists images in DCIM and Pictures and returns the tapped one. */
public class MultiImageSelectorActivity extends Activity {
    /** Result extra: ArrayList of chosen absolute paths. */
    public static final String EXTRA_RESULT = "select_result";

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = new ArrayList<>();
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        Collections.sort(paths);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> chosen = new ArrayList<>();
                chosen.add(paths.get(position));
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, chosen);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
    }

    // Adds image files directly inside dir; a missing dir adds nothing.
    private static void addImages(File dir, ArrayList<String> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            for (String suffix : IMAGE_SUFFIXES) {
                if (f.isFile() && name.endsWith(suffix)) {
                    out.add(f.getAbsolutePath());
                    break;
                }
            }
        }
    }
}

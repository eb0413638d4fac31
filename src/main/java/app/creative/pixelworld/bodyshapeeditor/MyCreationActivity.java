/*
 * Shows the saved images in a grid through GridImageAdapter. A tap starts SaveImage with the
 * tapped file's path in the "ImagePath" extra.
 */
package app.creative.pixelworld.bodyshapeeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Lists the images saved in the app folder; tapping one opens it in SaveImage.
 */
public class MyCreationActivity extends Activity {
    GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        gridview = findViewById(R.id.creationGridView);
        // The adapter reads the folder only here, so the grid shows the folder as it was when this
        // screen was created.
        gridview.setAdapter(new GridImageAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCreationActivity.this, SaveImage.class);
                // getItemAtPosition hands back the adapter's path string, hence the cast.
                intent.putExtra("ImagePath", (String) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }
}

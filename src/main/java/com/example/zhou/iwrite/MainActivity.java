package com.example.zhou.iwrite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.zhou.iwrite.com.example.zhou.iwrite.frag.FragArticleClass;

/**
 * The launcher: shows the home page fragment FragArticleClass.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the fragment manager restores the fragment itself.
        if( savedInstanceState == null ) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragArticleClass())
                    .commit();
        }
    }
}

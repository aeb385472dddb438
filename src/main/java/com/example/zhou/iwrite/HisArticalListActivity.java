package com.example.zhou.iwrite;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the larger program's my compositions (我的作文) screen: the home page only starts it, and this
 * project holds nothing of its content.
 */
public class HisArticalListActivity extends AppCompatActivity {
}

package com.example.zhou.iwrite;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the larger program's classics (中外名著) screen: the home page only starts it, and this
 * project holds nothing of its content.
 */
public class LianzaiListActivity extends AppCompatActivity {
}

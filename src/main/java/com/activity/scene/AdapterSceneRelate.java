package com.activity.scene;

import android.widget.BaseAdapter;

/**
 * Type of SceneRelateJsonActivity's unused linkage-panel adapter; the shown list uses
 * com.adapter.AdapterSceneRelateNew.
 */
abstract class AdapterSceneRelate extends BaseAdapter {
}

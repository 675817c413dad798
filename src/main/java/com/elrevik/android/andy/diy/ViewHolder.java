/*
 * Holds the view of one menu row, fixed at construction, so that a menu plug-in can change how
 * that row looks.
 */
package com.elrevik.android.andy.diy;

import android.view.View;

/**
 * 菜单条目的 ViewHolder，{@link com.elrevik.android.andy.diy.plugin.DpMenuPlugin} 通过它修改条目显示
 */
public class ViewHolder {

    private final View itemView;

    public ViewHolder(final View itemView) {
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }
}

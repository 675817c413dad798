/*
 * Default menu behaviour: the plugin builds no menu of its own and adds no entries to other menus,
 * unless a subclass overrides this.
 */
package com.elrevik.android.andy.diy.plugin.internal;

import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.plugin.DpMenuPlugin;

public abstract class BaseMenuPlugin<T> extends BaseDpPlugin<T> implements DpMenuPlugin<T> {

    @Override
    public Menu createMenu() {
        return null;
    }

    @Override
    public boolean createMenu(Menu parent) {
        return false;
    }

}

package com.elrevik.android.andy.diy.plugin;

import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.ViewHolder;

/**
 * 能创建菜单的插件
 */
public interface DpMenuPlugin<T> extends DpPlugin<T> {

    /**
     * 创建插件自己的菜单，null 表示没有
     */
    Menu createMenu();

    /**
     * 向宿主的菜单添加子菜单
     *
     * @return 是否添加了子菜单
     */
    boolean createMenu(Menu parent);

    /**
     * 显示子菜单条目
     */
    void displayChild(ViewHolder holder, Menu parent, int position);

    /**
     * 点击子菜单条目
     *
     * @return true 表示已处理，不再分发
     */
    boolean onChildClicked(Menu parent, int position);
}

package com.menu;

/**
 * Another name of OnMenuItemClickListener.
 */
public interface MenuItemClickListener extends OnMenuItemClickListener {
}

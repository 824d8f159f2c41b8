package com.solvavo.api.ui;

/**
 * The object that KonyWeb.addKonyJsInterface gives a page as "kony". No caller names a method that
 * a page calls on it, so it offers none.
 */
public class KonyJsInterfaceToWebview {
}

package app.tables;

/**
 * The segment of view type 2 (SEGUI_VIEW_TYPE_COVERFLOW), made by WidgetFactory2. A box that
 * holds one takes its touch interception from it (hasInterceptor, from WidgetModel). Its
 * constructors and its view belong to the segment family.
 */
public abstract class ViewTypeTwoWidget extends WidgetModel {
}

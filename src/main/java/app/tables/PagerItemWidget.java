package app.tables;

/**
 * A segment widget that pages its rows. It is a WidgetModel: a box that holds it takes its
 * touch interception from the model (hasInterceptor, isNotInterceptor).
 */
public interface PagerItemWidget {
}

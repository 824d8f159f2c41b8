package app.tables;

/**
 * A widget view with a default flex width and height of its own: the packed flex values
 * (FlexLayout.FlexValue) that apply when the script gives the widget no width or height, read
 * from the app's configuration.
 */
public interface Measurable2 {
    long getWidthValue();
    long getHeightValue();
}

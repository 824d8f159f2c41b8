package app.tables;

/** The updated value that a ChangeCallback is told of; nothing in the program reads its members. */
public class TableValue {
}

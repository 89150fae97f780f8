package db;

/**
 * Adds execution to a bindable program; the simple queries return one value.
 */
public interface SqlStatement extends SqlProgram {
    void execute();
    int executeUpdateDelete();
    long executeInsert();

    long simpleQueryForLong();
    String simpleQueryForString();
}

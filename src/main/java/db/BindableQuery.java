package db;

/**
 * SQL text with its argument count and a callback that binds those arguments.
 */
public interface BindableQuery {
    String getSql();

    int getArgCount();

    void bind(SqlProgram query);
}

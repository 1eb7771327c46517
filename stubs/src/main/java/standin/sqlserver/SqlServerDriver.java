package standin.sqlserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQL Server and its JDBC driver: a URL jdbc:sqlserver://host:port;databaseName=db
 * opens the MariaDB database db on host:port, and the SQL given to prepareStatement/prepareCall is
 * turned from the T-SQL forms the program uses into MariaDB's: "DECLARE @v type;" is dropped
 * (MariaDB's @v needs no declaration), two-argument ISNULL(a, b) becomes IFNULL(a, b). The rest,
 * "SET @v = ..." included, passes through untouched.
 */
public class SqlServerDriver implements Driver {

    private static final String PREFIXO = "jdbc:sqlserver://";
    private static final Pattern DECLARE = Pattern.compile("(?i)\\bDECLARE\\s+@\\w+\\s+[^;]*;\\s*");
    private static final Pattern ISNULL = Pattern.compile("(?i)\\bISNULL\\s*\\(");

    static {
        try {
            DriverManager.registerDriver(new SqlServerDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Of the URL's properties only databaseName is read; user, password and the rest, which
        // the real driver takes from the URL, are dropped, so credentials must come in info.
        String[] partes = url.substring(PREFIXO.length()).split(";");
        String banco = "";
        for (int i = 1; i < partes.length; i++) {
            if (partes[i].regionMatches(true, 0, "databaseName=", 0, 13)) {
                banco = partes[i].substring(13);
            }
        }
        Connection mariadb = DriverManager.getConnection("jdbc:mariadb://" + partes[0] + "/" + banco
                + "?allowMultiQueries=true&createDatabaseIfNotExist=true", info);
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, metodo, args) -> {
                    String nome = metodo.getName();
                    // Only SQL passed to a prepare method or nativeSQL is translated; SQL run
                    // through a plain Statement reaches MariaDB as T-SQL, which SQL Server itself
                    // would accept.
                    if (args != null && args[0] instanceof String
                            && (nome.startsWith("prepare") || nome.equals("nativeSQL"))) {
                        args[0] = traduz((String) args[0]);
                    }
                    try {
                        return metodo.invoke(mariadb, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                });
    }

    /**
     * The T-SQL forms above in MariaDB's form.
     */
    private static String traduz(String sql) {
        String texto = DECLARE.matcher(sql).replaceAll("");
        StringBuilder saida = new StringBuilder(texto);
        Matcher m = ISNULL.matcher(texto);
        while (m.find()) {
            int nivel = 0;
            boolean virgula = false;
            for (int j = m.end() - 1; j < texto.length(); j++) {
                char c = texto.charAt(j);
                if (c == '(') {
                    nivel++;
                } else if (c == ')' && --nivel == 0) {
                    break;
                } else if (c == ',' && nivel == 1) {
                    virgula = true;
                }
            }
            if (virgula) {
                saida.replace(m.start(), m.start() + 6, "IFNULL");
            }
        }
        return saida.toString();
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIXO);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}

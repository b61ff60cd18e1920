package fm.nassifzeytoun.sugar_db.helper;

/**
 * Maps Java names to the SQL names the ORM uses for tables and columns.
 */
public class NamingHelper {

    /**
     * camelCase to UPPER_SNAKE_CASE: "convID" gives "CONV_ID", "skuId" gives "SKU_ID".
     */
    public static String toSQLNameDefault(String camelCased) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < camelCased.length(); i++) {
            char c = camelCased.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                char prev = camelCased.charAt(i - 1);
                boolean nextLower = i + 1 < camelCased.length() && Character.isLowerCase(camelCased.charAt(i + 1));
                if (!Character.isUpperCase(prev) || nextLower)
                    sb.append('_');
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }

    public static String toTableName(Class<?> table) {
        return toSQLNameDefault(table.getSimpleName());
    }
}

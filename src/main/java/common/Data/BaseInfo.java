/*
 * Base for the app's data holders: it gives subclasses a shallow clone and a toString that lists
 * each public, non-static, non-final field by reflection, one name=value line per field under a
 * class-name header.
 */
package common.Data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class BaseInfo implements Cloneable{

    public BaseInfo() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references only, so arrays, lists and maps stay shared between
        // the copy and the original.
        return super.clone();
    }
    
    /**
     * 클래스 필드 정보 반환
     * @return String field info
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        
        Class cls = this.getClass();
        String classname = cls.getName();
        // getFields returns public fields only, inherited ones included, so private state never
        // appears in the output.
        Field[] fields = cls.getFields();

        int cnt = fields.length;
        
        buffer.append("#ClassName=" + classname + "\n");
        
        for (int i = 0; i < cnt; i++) {
            Field f = fields[i];
            String fname = f.getName();
            Class fcls = f.getType();
            String fval = null;

            if (Modifier.isFinal(f.getModifiers())) continue;
            if (Modifier.isStatic(f.getModifiers())) continue;
            
            try {
                if (fcls.isArray()) {
                    // Arrays are cast to Object[] for printing; when the read, cast or toString
                    // throws (a null value, for instance), the empty catch leaves fval null and
                    // the line prints as name=null.
                    fval = Arrays.toString((Object[]) f.get(this));
                } else {
                    fval = f.get(this).toString();
                }
            } catch (Exception e) {}
            buffer.append(fname + "=" + fval + "\n");
        }
        return buffer.toString();
    }
    
}

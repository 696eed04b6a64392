import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Makes the support-library AARs in IN_DIR AndroidX, writing them to OUT_DIR under the same names.
 * Usage: java -cp JETIFIER_CLASSPATH Jetify.java IN_DIR OUT_DIR
 */
public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> mappings = new HashSet<>();
        for (File aar : new File(args[0]).listFiles()) {
            mappings.add(new FileMapping(aar, new File(args[1], aar.getName())));
        }
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null)
                .transform2(mappings, true, false);
    }
}

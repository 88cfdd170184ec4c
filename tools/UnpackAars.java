import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: Maven cannot put an AAR on the class path, so this copies the classes of each AAR's classes.jar
 * into the main output folder (Robolectric's androidx.test AARs into the test output folder).
 * Arguments: the folder of copied AARs, the main output folder, the test output folder.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path aars = Paths.get(args[0]);
        try (Stream<Path> files = Files.list(aars)) {
            for (Path aar : (Iterable<Path>) files::iterator) {
                String name = aar.getFileName().toString();
                if (!name.endsWith(".aar")) {
                    continue;
                }
                Path out = Paths.get(name.startsWith("androidx.test.") ? args[2] : args[1]);
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    ZipEntry classes = zip.getEntry("classes.jar");
                    if (classes != null) {
                        unpack(zip.getInputStream(classes), out);
                    }
                }
            }
        }
    }

    private static void unpack(InputStream jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class") || e.getName().startsWith("META-INF")) {
                    continue;
                }
                Path target = out.resolve(e.getName());
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

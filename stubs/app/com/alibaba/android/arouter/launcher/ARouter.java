// Stand-in for ARouter's runtime (com.alibaba.android.arouter.launcher.ARouter). The real runtime reads route
// tables generated into the APK's dex files, which a build here does not have; this one finds the routes itself:
// it reads the @Route annotations (kept in the class files only) of the app's own classes under com/alreza with
// ASM, once, and maps each path to its class.
package com.alibaba.android.arouter.launcher;

import com.alibaba.android.arouter.facade.Postcard;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class ARouter {
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final String APP_ROOT = "com/alreza";
    private static ARouter instance;

    private final Map<String, String> routes = new HashMap<>();

    public static synchronized ARouter getInstance() {
        if (instance == null) {
            instance = new ARouter();
            instance.loadRoutes();
        }
        return instance;
    }

    /** Reads the routes now rather than on first use. */
    public static void init(android.app.Application application) {
        getInstance();
    }

    public Postcard build(String path) {
        String className = routes.get(path);
        if (className == null) {
            return new Postcard(path, null);
        }
        try {
            return new Postcard(path, Class.forName(className, true, ARouter.class.getClassLoader()));
        } catch (ClassNotFoundException e) {
            return new Postcard(path, null);
        }
    }

    private void loadRoutes() {
        try {
            Enumeration<URL> roots = ARouter.class.getClassLoader().getResources(APP_ROOT);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> files = Files.walk(Paths.get(root.toURI()))) {
                        for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                            try (InputStream in = Files.newInputStream(file)) {
                                readRoute(in);
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().startsWith(APP_ROOT) && entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                readRoute(in);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("ARouter: cannot read the app's classes", e);
        }
    }

    private void readRoute(InputStream in) throws IOException {
        ClassReader reader = new ClassReader(in);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!ROUTE.equals(descriptor)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("path".equals(name)) {
                            routes.put((String) value, className);
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}

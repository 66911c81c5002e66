/*
 * Boots the Mixin library once, when this class initializes, and runs ExampleServer's static entry
 * points from a second copy of the example's classes whose bytes pass through Mixin's transformer.
 * start walks Mixin to its DEFAULT phase, takes the transformer factory that Mixin offered to
 * Service, and builds a Loader around the transformer. It stores that Loader in Service.loader, so
 * Mixin's own class lookups and the example's classes use the same loader. main and run both go
 * through call, which installs that loader as the thread's context loader only for the reflective
 * call.
 */
package com.belnerel.example;

import com.belnerel.CobblemonBoss;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterJava;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * The host's mixin step for the example server, as a dedicated server loads the mod: the Mixin
 * library applies the "mixins" section of cobblemonboss.mixins.json (no "client" section) to the
 * mod's, the stand-ins' and the example's classes as they load. Those classes load through
 * {@link Loader}; the library and everything else stay with the parent class loader.
 */
public final class MixinHost {
    /**
     * Set in the static initializer, so the first use of main or run boots Mixin; a failure there
     * surfaces as ExceptionInInitializerError and leaves the class unusable for the rest of the
     * JVM.
     */
    private static final ClassLoader LOADER = start();

    private MixinHost() {
    }

    /** The example server's main, started through the mixins. */
    public static void main(String[] args) throws Exception {
        // The (Object) cast keeps the String array as the one argument of main instead of letting
        // it spread out as the varargs array itself.
        call("main", new Class<?>[] {String[].class}, (Object) args);
    }

    /** ExampleServer.run, through the mixins. */
    public static void run(Path dataPack, BufferedReader in, PrintStream out) throws Exception {
        call("run", new Class<?>[] {Path.class, BufferedReader.class, PrintStream.class}, dataPack, in, out);
    }

    /**
     * Loads ExampleServer by name through LOADER, which gives a Class distinct from the one this
     * file refers to, and invokes the named public static method on it with a null receiver.
     */
    private static void call(String method, Class<?>[] types, Object... args) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // Lookups made through the thread's context loader during the call then resolve through
        // LOADER and see the transformed classes.
        thread.setContextClassLoader(LOADER);
        try {
            // ExampleServer.class only supplies the name here; the class that runs is LOADER's
            // copy, defined from transformed bytes.
            LOADER.loadClass(ExampleServer.class.getName()).getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            // Unwraps the invoked method's own exception so callers see it as thrown; an Error or
            // other non-Exception cause stays wrapped in the InvocationTargetException.
            throw e.getCause() instanceof Exception cause ? cause : e;
        } finally {
            // Restored even when the call throws, so the caller's thread gets its own loader back.
            thread.setContextClassLoader(previous);
        }
    }

    /** Once per JVM: boots Mixin, adds the mod's config, moves to the DEFAULT phase and creates the transformer. */
    private static ClassLoader start() {
        // Order matters: Mixin is booted before the configuration is added, and the phases are
        // walked before transformerFactory is read; if Mixin has not offered a factory by then,
        // the field is null and the call below fails.
        MixinBootstrap.init();
        Mixins.addConfiguration("cobblemonboss.mixins.json");
        try {
            // gotoPhase is not public, so it is reached by reflection; stepping from Service's
            // initial PREINIT through INIT to DEFAULT is what lets the added configuration be
            // selected.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin's environment did not reach its DEFAULT phase", e);
        }
        // The cast holds only when MixinService chose this file's Service as its provider; any
        // other service gives a ClassCastException here.
        Service service = (Service) MixinService.getService();
        // After this, Service.findClass resolves classes through the Loader instead of through the
        // host's own class loader.
        service.loader = new Loader(service.transformerFactory.createTransformer());
        return service.loader;
    }

    /** Defines the mod's, the stand-ins' and the example's classes (not this host's) with the transformer's bytes. */
    static final class Loader extends ClassLoader {
        private final IMixinTransformer transformer;
        private final URLClassLoader own = new URLClassLoader(new URL[] {location(CobblemonBoss.class),
                location(MinecraftServer.class), location(ExampleServer.class)}, null);

        Loader(IMixinTransformer transformer) {
            // Every class that Loader does not define itself is delegated to this parent, the
            // host's loader, which also holds the Mixin library.
            super(MixinHost.class.getClassLoader());
            this.transformer = transformer;
        }

        /**
         * The location is the jar or classes directory the type came from; all three types must
         * have a code source, because a null one would fail here while own is built.
         */
        private static URL location(Class<?> type) {
            return type.getProtectionDomain().getCodeSource().getLocation();
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // The per-name lock stops two threads from both defining the same class, which
            // defineClass would reject as a duplicate.
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null) {
                    // startsWith also covers nested classes, e.g.
                    // com.belnerel.example.MixinHost$Service, so the host and the Service instance
                    // Mixin holds stay in the parent's copy.
                    URL file = name.startsWith(MixinHost.class.getName()) ? null : own.findResource(name.replace('.', '/') + ".class");
                    if (file == null) {
                        // Classes outside the three locations, such as java.lang.String or Mixin's
                        // own classes, come from the parent as they are.
                        return getParent().loadClass(name);
                    }
                    try (InputStream in = file.openStream()) {
                        // The transformer applies the configured mixins to the raw class bytes;
                        // the same name is passed as both the name and the transformed name, since
                        // nothing is remapped.
                        byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                        type = defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        // A failed read is reported as a missing class, with the IOException kept
                        // as the cause.
                        throw new ClassNotFoundException(name, e);
                    }
                }
                if (resolve) {
                    resolveClass(type);
                }
                return type;
            }
        }
    }

    /** The Mixin service (found through META-INF/services): class bytes, classes and the side. */
    public static final class Service implements IMixinService, IClassProvider, IClassBytecodeProvider {
        private final ReEntranceLock lock = new ReEntranceLock(1);
        /**
         * Filled in by offer when Mixin hands over its internals; start reads it to build the
         * Loader.
         */
        private IMixinTransformerFactory transformerFactory;
        /**
         * Starts as the host's loader, so lookups that Mixin makes before start finishes resolve
         * there; start then replaces it with the Loader.
         */
        private ClassLoader loader = MixinHost.class.getClassLoader();

        @Override public String getName() { return "Example server"; }
        @Override public boolean isValid() { return true; }
        @Override public void prepare() { }
        /**
         * start moves on from this phase through INIT to DEFAULT.
         */
        @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }
        @Override public void init() { }
        @Override public void beginPhase() { }
        @Override public void checkEnv(Object bootSource) { }
        @Override public ReEntranceLock getReEntranceLock() { return lock; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
        @Override public String getSideName() { return "SERVER"; }
        @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return null; }
        @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return null; }
        @Override public ILogger getLogger(String name) { return new LoggerAdapterJava(name); }

        @Override
        public void offer(IMixinInternal internal) {
            // Only the transformer factory is kept; any other internal offered is ignored.
            if (internal instanceof IMixinTransformerFactory factory) {
                transformerFactory = factory;
            }
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            // Reads from the host's loader, not from Loader, so the class nodes built below come
            // from the class files as stored.
            return MixinHost.class.getClassLoader().getResourceAsStream(name);
        }

        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
        /**
         * Resolves through whichever loader is current: the host's before start stores the Loader,
         * the Loader after that.
         */
        @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, loader);
        }
        @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            // Agent classes always come from the host's loader, regardless of start.
            return Class.forName(name, initialize, MixinHost.class.getClassLoader());
        }

        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
        @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }
        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
            // A dotted name becomes a resource path, e.g. com.belnerel.CobblemonBoss becomes
            // com/belnerel/CobblemonBoss.class.
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) {
                    throw new ClassNotFoundException(name);
                }
                ClassNode node = new ClassNode();
                // readerFlags go to ASM unchanged; the 0 passed by the shorter overloads makes ASM
                // parse everything, including code and debug information.
                new ClassReader(in).accept(node, readerFlags);
                return node;
            }
        }
    }

    /** Mixin's global properties (found through META-INF/services), kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        /**
         * Because Key is a record, two keys resolved from the same name are equal and therefore
         * reach the same map entry.
         */
        private record Key(String name) implements IPropertyKey {
        }

        private final Map<IPropertyKey, Object> values = new HashMap<>();

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(key, value); }
        @Override public <T> T getProperty(IPropertyKey key) { return getProperty(key, null); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            // The cast is unchecked, so a caller expecting the wrong type gets a
            // ClassCastException where it uses the value; a key stored with a null value returns
            // null, not the default.
            return (T) values.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(key);
            // A stored null and a missing key both give defaultValue; any other value is turned
            // into text with toString.
            return value == null ? defaultValue : value.toString();
        }
    }
}

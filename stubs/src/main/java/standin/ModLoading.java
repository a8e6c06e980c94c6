// The mod loader's part (FML): finds the mods on the classpath, constructs them, registers their event subscribers, fires registration, loads their configs.
package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Entry point: {@code ModLoading.load(runDir, dist)}; then {@code container(modId)}.
 * May be called again in the same JVM (one game per test class): each load gets a fresh mod bus and fresh
 * containers; game-bus subscribers are added to NeoForge.EVENT_BUS once per JVM and only the ones of the
 * latest load are active; registry entries from an earlier load stay registered.
 */
public final class ModLoading {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/neoforged/", "com/mojang/", "standin/");
    private static final Set<Method> GAME_BUS_LISTENERS = new HashSet<>();
    private static Set<Method> activeGameListeners = Set.of();

    private final IEventBus modBus;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModLoading(IEventBus modBus) {
        this.modBus = modBus;
    }

    public static ModLoading load(Path runDir, Dist dist) {
        FMLEnvironment.dist = dist;
        Bootstrap.bootStrap();
        PayloadRegistrar.PLAY_TO_CLIENT.clear();
        ClientWork.clear();

        ModLoading loading = new ModLoading(BusBuilder.builder().markerType(IModBusEvent.class).build());
        Set<Method> gameListeners = new HashSet<>();
        // Mods are set up in the order the class loader returns their mods.toml files, not sorted
        // by the dependency ordering those files declare, as FML sorts them.
        for (Map.Entry<Path, List<String>> mod : modRoots().entrySet()) {
            List<String> modIds = mod.getValue();
            List<Class<?>> classes = scanClasses(mod.getKey());
            for (String modId : modIds) {
                ModContainer container = new ModContainer(modId, loading.modBus);
                loading.containers.put(modId, container);
                for (Class<?> type : classes) {
                    Mod annotation = type.getAnnotation(Mod.class);
                    // Only the id of @Mod is read here, so a mod class is built on either side,
                    // while NeoForge skips an @Mod class whose dist does not include the current
                    // side.
                    if (annotation != null && annotation.value().equals(modId)) {
                        construct(type, container);
                    }
                }
                for (Class<?> type : classes) {
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    boolean ours = subscriber != null && (subscriber.modid().equals(modId) || subscriber.modid().isEmpty() && modIds.get(0).equals(modId));
                    if (ours && Arrays.asList(subscriber.value()).contains(dist)) {
                        loading.subscribe(type, gameListeners);
                    }
                }
            }
        }
        activeGameListeners = gameListeners;

        for (ModContainer container : loading.containers.values()) {
            for (ModConfig config : container.configs()) {
                loadConfig(runDir, config);
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            loading.modBus.post(new RegisterEvent(registry.key(), registry));
        }
        loading.modBus.post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            Minecraft.loadShaders(loading.modBus);
        }
        return loading;
    }

    public ModContainer container(String modId) {
        ModContainer container = containers.get(modId);
        if (container == null) {
            throw new IllegalArgumentException("No mod loaded with id " + modId);
        }
        return container;
    }

    // Each classpath root (folder or jar) holding a mods.toml, with the mod ids that file declares.
    private static Map<Path, List<String>> modRoots() {
        Map<Path, List<String>> roots = new LinkedHashMap<>();
        try {
            Enumeration<URL> found = ModLoading.class.getClassLoader().getResources(MODS_TOML);
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                Path root = url.getProtocol().equals("jar")
                        ? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                        : Path.of(url.toURI()).getParent().getParent();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<String> modIds = new ArrayList<>();
                    List<Config> mods = new TomlParser().parse(reader).get("mods");
                    for (Config mod : mods) {
                        modIds.add(mod.get("modId"));
                    }
                    roots.put(root, modIds);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the mods' " + MODS_TOML, e);
        }
        return roots;
    }

    private static List<Class<?>> scanClasses(Path root) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(file -> file.toString().endsWith(".class"))
                            .forEach(file -> names.add(root.relativize(file).toString().replace('\\', '/')));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().filter(entry -> entry.getName().endsWith(".class")).forEach(entry -> names.add(entry.getName()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith("module-info.class") || HOST_PACKAGES.stream().anyMatch(name::startsWith)) {
                continue;
            }
            try {
                // A class that fails to load is skipped, so any @Mod or @EventBusSubscriber on it
                // is never seen, whereas FML reads these annotations from the class bytes without
                // loading the class.
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, ModLoading.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class that cannot be loaded here (e.g. it needs another mod) holds no annotations we can use.
            }
        }
        return classes;
    }

    private static void construct(Class<?> type, ModContainer container) {
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            Object[] arguments = new Object[parameters.length];
            boolean usable = true;
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] == IEventBus.class) {
                    arguments[i] = container.getEventBus();
                } else if (parameters[i] == ModContainer.class) {
                    arguments[i] = container;
                } else {
                    // A Dist parameter makes a constructor unusable in this stub, while NeoForge
                    // accepts one and passes the current side to it.
                    usable = false;
                }
            }
            if (usable) {
                try {
                    constructor.newInstance(arguments);
                    return;
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e);
                }
            }
        }
        throw new IllegalStateException("Mod class " + type.getName() + " has no constructor taking only IEventBus and ModContainer");
    }

    private void subscribe(Class<?> type, Set<Method> gameListeners) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            if (subscription == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalStateException("@SubscribeEvent method " + method + " in an @EventBusSubscriber class must be static and take one event");
            }
            Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
            if (IModBusEvent.class.isAssignableFrom(eventType)) {
                listen(modBus, subscription, eventType, method, false);
            } else {
                gameListeners.add(method);
                if (GAME_BUS_LISTENERS.add(method)) {
                    listen(NeoForge.EVENT_BUS, subscription, eventType, method, true);
                }
            }
        }
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent subscription, Class<T> eventType, Method method, boolean onlyWhileActive) {
        MethodHandle handle;
        try {
            method.setAccessible(true);
            handle = MethodHandles.lookup().unreflect(method);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot access " + method, e);
        }
        bus.addListener(subscription.priority(), subscription.receiveCanceled(), eventType, event -> {
            if (onlyWhileActive && !activeGameListeners.contains(method)) {
                return;
            }
            try {
                handle.invoke(event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void loadConfig(Path runDir, ModConfig config) {
        // Every config, server ones included, is read from runDir/config at load time, whereas
        // NeoForge keeps server configs in the world's serverconfig folder and loads them only
        // when a server starts.
        Path file = runDir.resolve("config").resolve(config.getFileName());
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        data.load();
        IConfigSpec spec = config.getSpec();
        if (!spec.isCorrect(data)) {
            spec.correct(data);
            data.save();
        }
        spec.acceptConfig(new IConfigSpec.ILoadedConfig() {
            @Override
            public CommentedConfig config() {
                return data;
            }

            @Override
            public void save() {
                data.save();
            }
        });
    }
}

// Stand-in for Fabric Loader's launcher: not the real loader; boots Mixin and loads the game and mods through it.
package net.fabricmc.loader.impl.launch;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private Launcher() {}

    static URL[] classPathUrls() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            try {
                urls.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
        return urls.toArray(new URL[0]);
    }

    public static void main(String[] args) throws Exception {
        // 1. Boot Mixin with the stand-in service.
        MixinBootstrap.init();

        // 2. Register every mod's mixin configs.
        ClassLoader parent = Launcher.class.getClassLoader();
        Enumeration<URL> modJsons = parent.getResources("fabric.mod.json");
        while (modJsons.hasMoreElements()) {
            URL url = modJsons.nextElement();
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                if (mod.has("mixins")) {
                    for (JsonElement mixin : mod.getAsJsonArray("mixins")) {
                        // Only plain string entries work here. Fabric Loader also accepts objects
                        // naming a config and an environment, and getAsString throws on those.
                        Mixins.addConfiguration(mixin.getAsString());
                    }
                }
            }
        }
        StandInMixinService.phaseSetter.accept(MixinEnvironment.Phase.DEFAULT);
        // Each phase has its own environment; the configs live in DEFAULT, so set the side there (after init).
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();

        // 3./4. Load the game through the transforming loader and start it.
        TransformingClassLoader loader = new TransformingClassLoader(classPathUrls(), parent, transformer);
        StandInMixinService.gameLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        try {
            // Only the client entry point is started, with the program's own arguments passed
            // through unchanged.
            Class<?> main = Class.forName("net.minecraft.client.main.Main", false, loader);
            Method mainMethod = main.getMethod("main", String[].class);
            mainMethod.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            System.exit(1);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }
}

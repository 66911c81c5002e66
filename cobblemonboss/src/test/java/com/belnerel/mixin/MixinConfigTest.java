/*
 * Checks that the mixin config and the mixin classes match the classes they target. The test reads
 * cobblemonboss.mixins.json from the classpath and builds each listed name from the package and
 * the mixins and client arrays. It loads each class without initializing it, reads its @Mixin
 * targets with ASM and compares the mixin's annotated members with the target's declared members
 * by reflection. A mismatch fails with a message of the form mixin -> target.member.
 */
package com.belnerel.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * Each mixin the config lists exists, and its target has every member it shadows, injects into or
 * reads, with the same name and types, so the mixin would apply in the game.
 */
class MixinConfigTest {
    @Test
    void everyListedMixinFindsItsMembersOnItsTarget() throws Exception {
        JsonObject config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("cobblemonboss.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
        }
        List<String> names = new ArrayList<>();
        for (String section : List.of("mixins", "client")) {
            // Each entry is relative to the config's package, so the package name is joined in
            // front.
            config.getAsJsonArray(section).forEach(e -> names.add(config.get("package").getAsString() + "." + e.getAsString()));
        }
        // Confirms that client entries were read, including a compat mixin and an accessor.
        assertTrue(names.contains("com.belnerel.mixin.client.compat.MegaShowdownCompatBattleMoveSelectionMixin"));
        assertTrue(names.contains("com.belnerel.mixin.client.BattleActionSelectionAccessor"));
        for (String name : names) {
            // Passing false keeps static initializers from running, so loading a mixin or target
            // class does not execute its code.
            Class<?> mixin = Class.forName(name, false, getClass().getClassLoader());
            for (Class<?> target : targets(mixin)) {
                check(mixin, target);
            }
        }
    }

    /** The class-literal targets of @Mixin (kept in the class file only); string targets of optional mods are skipped. */
    private static List<Class<?>> targets(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
            // Only annotations are needed, so method bodies are skipped.
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<Class<?>> targets = new ArrayList<>();
        // ASM puts annotations that are not kept at run time into this list, which is why @Mixin
        // is read here and not through reflection.
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            // ASM stores annotation values as one flat list that alternates name and value, hence
            // the step of two.
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals("value")) {
                    // The value entry holds one ASM Type per target class; names under the targets
                    // entry are never read.
                    for (Object type : (List<?>) annotation.values.get(i + 1)) {
                        targets.add(Class.forName(((Type) type).getClassName(), false, mixin.getClassLoader()));
                    }
                }
            }
        }
        return targets;
    }

    private static void check(Class<?> mixin, Class<?> target) throws Exception {
        String where = mixin.getSimpleName() + " -> " + target.getSimpleName() + ".";
        for (Field field : mixin.getDeclaredFields()) {
            if (field.isAnnotationPresent(Shadow.class)) {
                // Generic types are compared, so a field whose type arguments differ also fails.
                assertEquals(field.getGenericType(), target.getDeclaredField(field.getName()).getGenericType(), where + field.getName());
            }
        }
        for (Method method : mixin.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Shadow.class)) {
                // Mixin looks for a shadowed method in the target class only, not in its superclasses.
                assertEquals(method.getReturnType(), target.getDeclaredMethod(method.getName(), method.getParameterTypes()).getReturnType(),
                        where + method.getName());
            }
            // An accessor's value names the target field it reads, and the method's generic return
            // type must match that field's type.
            Accessor accessor = method.getAnnotation(Accessor.class);
            if (accessor != null) {
                assertEquals(method.getGenericReturnType(), target.getDeclaredField(accessor.value()).getGenericType(), where + accessor.value());
            }
            Inject inject = method.getAnnotation(Inject.class);
            if (inject != null) {
                Class<?>[] params = method.getParameterTypes();
                for (String name : inject.method()) {
                    // Injection needs the method on the target itself, not only inherited.
                    assertDoesNotThrow(() -> target.getDeclaredMethod(name, Arrays.copyOf(params, params.length - 1)), where + name);
                }
            }
        }
    }
}

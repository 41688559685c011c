// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * The console game: runs the mods' entrypoints, then one command a line from the file named or
 * from standard input, and prints what the client sends or shows.
 */
public final class Main {
    private final Minecraft minecraft = Minecraft.getInstance();
    private double mouseX;
    private double mouseY;

    /**
     * Unlike Minecraft's main, which parses launch options and starts the game window, this runs
     * the mods' entrypoints and then reads commands, one a line, from the file named in the first
     * argument or else from standard input.
     */
    public static void main(String[] args) throws Exception {
        runEntrypoints();
        Main game = new Main();
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    game.command(line.trim());
                }
            }
        }
    }

    /** Every mod's "main" entrypoints, then every mod's "client" entrypoints, as fabric.mod.json names them. */
    private static void runEntrypoints() throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Under Fabric the loader finds mods and calls their entrypoints; here each
        // fabric.mod.json on the class path is read directly, and every main entrypoint runs
        // before any client one.
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(new JsonParser().parse(reader).getAsJsonObject());
            }
        }
        for (String kind : new String[] {"main", "client"}) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) {
                    continue;
                }
                for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                    Object entrypoint = Class.forName(name.getAsString(), true, loader).getDeclaredConstructor().newInstance();
                    if (kind.equals("main")) {
                        ((ModInitializer) entrypoint).onInitialize();
                    } else {
                        ((ClientModInitializer) entrypoint).onInitializeClient();
                    }
                }
            }
        }
    }

    /** Runs one command; a command that cannot run says why and changes nothing. */
    public void command(String line) throws IOException {
        String[] words = line.split("\\s+");
        try {
            run(words);
        } catch (IllegalStateException | IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("error: " + line + ": " + e.getMessage());
        }
    }

    private void run(String[] words) throws IOException {
        Screen screen = minecraft.gui.screen();
        switch (words[0]) {
            case "world" -> minecraft.join(true, true);
            case "server" -> minecraft.join(false, words.length > 1 && words[1].equals("modded"));
            case "leave" -> {
                inWorld();
                minecraft.leave();
            }
            case "give" -> give(words[1], words[2]);
            case "select" -> inWorld().getInventory().setSelectedSlot(Integer.parseInt(words[1]));
            case "player" -> {
                inWorld();
                RemotePlayer other = new RemotePlayer(words[1]);
                other.setPos(Double.parseDouble(words[2]), 0.0, Double.parseDouble(words[3]));
                other.setYRot(Float.parseFloat(words[4]));
                other.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
                minecraft.level.addPlayer(other);
            }
            case "shield" -> player(words[1]).setUsingItemFlag(words[2].equals("up"), InteractionHand.OFF_HAND);
            case "move" -> inWorld().setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "fall" -> {
                double blocks = Double.parseDouble(words[1]);
                inWorld().fallDistance = blocks;
                minecraft.player.setDeltaMovement(new Vec3(0.0, blocks > 0.0 ? -0.5 : 0.0, 0.0));
            }
            case "glide" -> inWorld().setFallFlying(words[1].equals("on"));
            case "attack" -> {
                Player target = player(words[1]);
                minecraft.startAttack(target);
            }
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    minecraft.tick();
                }
            }
            case "press" -> {
                int key = Integer.parseInt(words[1]);
                InputConstants.setKeyDown(key, true);
                if (screen != null) {
                    screen.keyPressed(new KeyEvent(key));
                } else {
                    KeyMapping.click(key);
                }
            }
            case "release" -> InputConstants.setKeyDown(Integer.parseInt(words[1]), false);
            case "click", "drag", "unclick" -> mouse(words[0], Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "shot" -> ImageIO.write(minecraft.frame(), "png", Path.of(words[1]).toFile());
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    private void mouse(String action, double x, double y) {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        MouseButtonEvent event = new MouseButtonEvent(x, y);
        switch (action) {
            case "click" -> screen.mouseClicked(event, false);
            case "drag" -> screen.mouseDragged(event, x - mouseX, y - mouseY);
            default -> screen.mouseReleased(event);
        }
        mouseX = x;
        mouseY = y;
    }

    /** SLOT is 0 to 35 (0 to 8 the hotbar), offhand or chest; ITEM an item id, air for none. */
    private void give(String slot, String id) {
        Item item = Items.byId(id);
        if (item == null) {
            throw new IllegalArgumentException("no such item");
        }
        ItemStack stack = item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
        switch (slot) {
            case "offhand" -> inWorld().setItemSlot(EquipmentSlot.OFFHAND, stack);
            case "chest" -> inWorld().setItemSlot(EquipmentSlot.CHEST, stack);
            default -> inWorld().getInventory().setItem(Integer.parseInt(slot), stack);
        }
    }

    private Player inWorld() {
        if (minecraft.player == null) {
            throw new IllegalStateException("not in a world");
        }
        return minecraft.player;
    }

    private Player player(String name) {
        inWorld();
        Player player = minecraft.level.getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no such player");
        }
        return player;
    }
}

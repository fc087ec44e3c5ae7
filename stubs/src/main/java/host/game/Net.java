/* Host side of the stand-in game's connection: the link to host.server.GameServer, login queries and play payloads dispatched like the game. */
package host.game;

import host.server.Frames;
import io.netty.buffer.Unpooled;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HexFormat;
import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.FriendlyByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.login.ClientboundHelloPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import java.util.List;

public final class Net implements PacketSender {
    private static volatile Net current;

    private final Minecraft mc;
    private final ServerAddress address;
    private final ServerData data;
    private final Socket socket = new Socket();
    private DataOutputStream out;
    private final ClientHandshakePacketListenerImpl login;
    private ClientPacketListener play;
    private boolean queryStarted;
    /** Set once on the game thread: the connection is over and its events have fired. */
    private boolean ended;
    private volatile String serverReason;

    private Net(Minecraft mc, ServerAddress address, ServerData data) {
        this.mc = mc;
        this.address = address;
        this.data = data;
        this.login = new ClientHandshakePacketListenerImpl(mc, data);
    }

    /** Opens the link (called by ConnectScreen.startConnecting on the game thread). */
    public static void connect(Minecraft mc, ServerAddress address, ServerData data) {
        Net old = current;
        if (old != null) old.close(null);
        Net net = new Net(mc, address, data);
        current = net;
        System.out.println("[net] connecting to " + address);
        ClientLoginConnectionEvents.INIT.invoker().onLoginStart(net.login, mc);
        Thread t = new Thread(net::run, "Server Connector");
        t.setDaemon(true);
        t.start();
    }

    public static Net current() { return current; }

    public boolean inPlay() { return play != null; }

    private void run() {
        try {
            socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), 5000);
            socket.setTcpNoDelay(true);
            out = new DataOutputStream(socket.getOutputStream());
            FriendlyByteBuf start = FriendlyByteBufs.create().writeUtf(mc.getUser().getName());
            Frames.write(out, Frames.LOGIN_START, start.toByteArray());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Frames.Frame frame;
            while ((frame = Frames.read(in)) != null) {
                Frames.Frame f = frame;
                mc.execute(() -> handle(f));
            }
            mc.execute(() -> lost(serverReason != null ? serverReason : "Connexion fermée par le serveur"));
        } catch (IOException e) {
            mc.execute(() -> lost(serverReason != null ? serverReason : e.toString()));
        }
    }

    private void handle(Frames.Frame frame) {
        if (ended) return;
        FriendlyByteBuf body = frame.body();
        switch (frame.type()) {
            case Frames.HELLO -> {
                String serverId = body.readUtf();
                byte[] key = new byte[body.readVarInt()];
                body.readBytes(key);
                byte[] challenge = new byte[body.readVarInt()];
                body.readBytes(challenge);
                login.handleHello(new ClientboundHelloPacket(serverId, key, challenge));
            }
            case Frames.LOGIN_QUERY -> query(body.readVarInt(), Identifier.parse(body.readUtf()), body);
            case Frames.LOGIN_SUCCESS -> join();
            case Frames.PLAY_S -> payload(Identifier.parse(body.readUtf()), body.toByteArray());
            // Here a disconnect frame only records the reason, and the link ends when the socket
            // closes; the game ends the connection as soon as the disconnect packet arrives.
            case Frames.DISCONNECT -> serverReason = body.readUtf();
            case Frames.GAME -> game(body.readUtf());
            case Frames.OPEN_SCREEN -> openScreen(body);
            case Frames.ADD_PLAYER -> {
                // The server spawns another player in view: the world keeps it, the frame draws it.
                java.util.UUID uuid = body.readUUID();
                String name = body.readUtf();
                if (mc.level != null) mc.gameRenderer.players().add(new RemotePlayer(mc.level, name, uuid));
                System.out.println("[net] player " + name + " added");
            }
            case Frames.LOADING -> {
                boolean on = body.readBoolean();
                if (on) mc.setScreen(new LevelLoadingScreen());
                else if (mc.screen instanceof LevelLoadingScreen) mc.setScreen(null);
                System.out.println("[net] level " + (on ? "loading" : "ready"));
            }
            default -> System.out.println("[net] unknown frame " + frame.type());
        }
    }

    /** Open-screen then the menu's items, as the game's packets bring them. */
    private void openScreen(FriendlyByteBuf body) {
        int id = body.readVarInt();
        String type = body.readUtf();
        Component title = Component.literal(body.readUtf());
        for (MenuType<?> t : List.of(MenuType.GENERIC_9x1, MenuType.GENERIC_9x3, MenuType.GENERIC_9x6, MenuType.CRAFTING, MenuType.FURNACE)) {
            if (t.toString().equals(type) && play != null) play.handleOpenScreen(id, t, title);
        }
        AbstractContainerMenu menu = mc.player == null ? null : mc.player.containerMenu;
        System.out.println("[net] open screen " + type + " #" + id + " -> " + (mc.screen == null ? "none" : mc.screen.getClass().getName()));
        for (int n = body.readVarInt(); n > 0; n--) {
            int slot = body.readVarInt();
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(body.readUtf()));
            int count = body.readVarInt();
            if (menu != null && menu.containerId == id && slot < menu.slots.size()) {
                Slot s = menu.getSlot(slot);
                s.container.setItem(s.getContainerSlot(), item == null ? ItemStack.EMPTY : new ItemStack(item, count));
            }
        }
    }

    private void query(int id, Identifier channel, FriendlyByteBuf body) {
        if (!queryStarted) {
            queryStarted = true;
            ClientLoginConnectionEvents.QUERY_START.invoker().onLoginQueryStart(login, mc);
        }
        ClientLoginNetworking.LoginQueryRequestHandler handler = ClientLoginNetworking.receiver(channel);
        CompletableFuture<FriendlyByteBuf> future = null;
        if (handler != null) {
            try {
                // Send listeners that a handler registers through the last argument are dropped
                // here, so none of them runs when the reply goes out; Fabric attaches them to the
                // reply packet.
                future = handler.receive(mc, login, FriendlyByteBuf.of(body.toByteArray()), listener -> {});
            } catch (RuntimeException e) {
                System.out.println("[net] login query " + channel + " failed: " + e);
            }
        }
        if (future == null) {
            reply(id, null);
            return;
        }
        future.whenComplete((buf, error) -> reply(id, error == null ? buf : null));
    }

    private void reply(int id, FriendlyByteBuf answer) {
        FriendlyByteBuf frame = FriendlyByteBufs.create().writeVarInt(id).writeBoolean(answer != null);
        if (answer != null) frame.writeBytes(answer.toByteArray());
        send(Frames.LOGIN_REPLY, frame.toByteArray());
    }

    private void join() {
        play = new ClientPacketListener(this, data);
        ClientPlayConnectionEvents.INIT.invoker().onPlayInit(play, mc);
        mc.joinWorld(play, data);
        mc.setScreen(null);
        System.out.println("[net] joined " + address);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(play, this, mc);
    }

    /** A vanilla play packet reduced to a line (Frames.GAME): the chat, the player's air or effects, an entity added. */
    private void game(String line) {
        System.out.println("[net] game " + line);
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "chat" -> mc.gui.getChat().addMessage(Component.literal(arg));
            case "air" -> mc.player.setAirSupply(Integer.parseInt(arg));
            case "spawn" -> mc.gameRenderer.mobs().add(arg.equals("armor_stand") ? new ArmorStand(mc.level)
                    : new LivingEntity(mc.level) { @Override public Component getName() { return Component.literal(arg); } });
            case "effect" -> {
                if (arg.equals("none")) mc.player.getActiveEffects().clear();
                else mc.player.addEffect(arg);
            }
            default -> System.out.println("[net] unknown game line " + line);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void payload(Identifier channel, byte[] bytes) {
        PayloadTypeRegistry.Entry<?> entry = PayloadTypeRegistry.clientboundPlay().get(channel);
        ClientPlayNetworking.PlayPayloadHandler handler = ClientPlayNetworking.receiver(channel);
        if (entry == null || handler == null) {
            System.out.println("[net] payload on " + channel + " with no receiver: " + HexFormat.of().formatHex(bytes));
            return;
        }
        try {
            CustomPacketPayload payload = entry.codec().decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes)));
            handler.receive(payload, new ClientPlayNetworking.Context() {
                @Override public Minecraft client() { return mc; }
                @Override public LocalPlayer player() { return mc.player; }
                @Override public PacketSender responseSender() { return Net.this; }
            });
        } catch (RuntimeException e) {
            System.out.println("[net] payload on " + channel + " failed: " + e);
            e.printStackTrace(System.out);
        }
    }

    @Override
    public void sendPacket(CustomPacketPayload payload) { sendPayload(payload); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendPayload(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        PayloadTypeRegistry.Entry<?> entry = PayloadTypeRegistry.serverboundPlay().get(id);
        if (entry == null) throw new IllegalArgumentException("Payload " + id + " is not registered for sending");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) entry.codec()).encode(buf, payload);
        FriendlyByteBuf frame = FriendlyByteBufs.create().writeUtf(id.toString());
        frame.writeBytes(buf.toByteArray());
        send(Frames.PLAY, frame.toByteArray());
    }

    /** The player closed the container menu with that id. */
    public void closeContainer(int containerId) {
        send(Frames.CONTAINER_CLOSE, FriendlyByteBufs.create().writeVarInt(containerId).toByteArray());
    }

    public void sendCommand(String command) {
        send(Frames.COMMAND, FriendlyByteBufs.create().writeUtf(command).toByteArray());
    }

    private void send(int type, byte[] body) {
        try {
            if (out != null && !socket.isClosed()) Frames.write(out, type, body);
        } catch (IOException e) {
            System.out.println("[net] send failed: " + e);
        }
    }

    /** The link ended without the player asking: the game shows why. */
    private void lost(String reason) {
        if (ended) return;
        System.out.println("[net] connection lost: " + reason);
        end(new DisconnectedScreen(new TitleScreen(),
                Component.literal(play != null ? "Connexion perdue" : "Échec de la connexion au serveur"),
                Component.literal(reason)));
    }

    /** Leaves the server (the `disconnect` command); next is the screen to open, null for none. */
    public void close(net.minecraft.client.gui.screens.Screen next) {
        if (ended) return;
        System.out.println("[net] disconnecting");
        end(next);
    }

    private void end(net.minecraft.client.gui.screens.Screen next) {
        ended = true;
        if (current == this) current = null;
        try { socket.close(); } catch (IOException ignored) {}
        if (play != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(play, mc);
            mc.disconnect(next);
        } else {
            ClientLoginConnectionEvents.DISCONNECT.invoker().onLoginDisconnect(login, mc);
            if (next != null) mc.setScreen(next);
        }
    }
}

// Stands in for the Discord service: an in-memory JDA with guilds, roles, members and text channels, for runs where Discord can't be reached.
package cz.lorvivex.blibs.standin.discord;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.UserSnowflake;
import net.dv8tion.jda.api.entities.channel.unions.MessageChannelUnion;
import net.dv8tion.jda.api.events.GenericEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.EventListener;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.interactions.commands.build.SlashCommandData;
import net.dv8tion.jda.api.managers.Presence;
import net.dv8tion.jda.api.requests.RestAction;
import net.dv8tion.jda.api.requests.restaction.AuditableRestAction;
import net.dv8tion.jda.api.requests.restaction.MessageCreateAction;
import net.dv8tion.jda.api.requests.restaction.interactions.ReplyCallbackAction;
import net.dv8tion.jda.api.utils.data.DataObject;

/**
 * One Discord shared by the JVM. A test builds it with guild(..).role/channel/member(..), acts as a
 * member with say(..) and slash(..), and reads texts(), history(), roles() and nickname(). Each JDA
 * type is a proxy onto the small class below that plays it; a member the project never calls throws
 * UnsupportedOperationException.
 */
public final class Discord {

    private static final Map<Long, GuildImpl> GUILDS = new ConcurrentHashMap<>();
    private static final List<EventListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Map<String, SlashCommandData> COMMANDS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1);
    private static final Object SELF = new Discord();
    static final JDA API = (JDA) proxy(SELF, JDA.class);
    private static final UserImpl BOT = new UserImpl(0, "BLibs", true);

    /**
     * What the bot helper calls instead of logging in to Discord.
     */
    public static JDA login(EventListener bot) {
        LISTENERS.add(bot);
        return API;
    }

    public static void reset() {
        GUILDS.clear();
        LISTENERS.clear();
        COMMANDS.clear();
    }

    public static GuildImpl guild(long id, String name) {
        return GUILDS.computeIfAbsent(id, i -> new GuildImpl(name));
    }

    /**
     * The slash commands registered with this Discord, by name.
     */
    public static Map<String, SlashCommandData> commands() {
        return COMMANDS;
    }

    private static GuildImpl last;

    /**
     * A line typed in a host run: "guild|role|channel|member <id> <name>" makes one (the last three in the last guild
     * made); "<member> give <role id>", "<member> say <channel> <text>" and "<member> /<command> <channel> [values]" act in
     * that guild, members and channels named.
     */
    public static void line(String line) {
        String[] w = line.split(" ", 4);
        switch (w[0]) {
            case "guild" -> last = guild(Long.parseLong(w[1]), w[2]);
            case "role" -> last.role(Long.parseLong(w[1]), w[2]);
            case "channel" -> last.channel(Long.parseLong(w[1]), w[2]);
            case "member" -> last.member(Long.parseLong(w[1]), w[2]);
            default -> {
                MemberImpl member = last.members.stream().filter(m -> m.user.name.equals(w[0])).findFirst().orElseThrow(() -> new IllegalArgumentException("No member " + w[0]));
                if (w[1].equals("give")) {
                    member.give(last.getRoleById(w[2]));
                    return;
                }
                ChannelImpl channel = last.channels.values().stream().filter(c -> c.name.equals(w[2])).findFirst().orElseThrow(() -> new IllegalArgumentException("No channel " + w[2]));
                if (w[1].equals("say")) member.say(channel, w.length > 3 ? w[3] : "");
                else member.slash(channel, w[1].substring(1), w.length > 3 ? w[3].split(" ") : new String[0]);
            }
        }
    }

    static void fire(GenericEvent event) {
        for (EventListener listener : LISTENERS)
            listener.onEvent(event);
    }

    //=================================================== JDA and Presence
    public Guild getGuildById(Object id) {
        GuildImpl guild = GUILDS.get(Long.parseLong(String.valueOf(id)));
        return guild == null ? null : guild.self;
    }

    public RestAction<?> upsertCommand(CommandData data) {
        return act(RestAction.class, () -> COMMANDS.put(data.getName(), (SlashCommandData) data));
    }

    public Presence getPresence() {
        return (Presence) proxy(this, Presence.class);
    }

    public void setActivity(Activity game) {
        System.out.println("[Discord] activity: " + game.getName());
    }

    public void shutdown() {
        LISTENERS.clear();
    }

    //=================================================== entities
    public static final class GuildImpl {
        final String name;
        final Map<Long, Role> roles = new ConcurrentHashMap<>();
        final Map<Long, ChannelImpl> channels = new ConcurrentHashMap<>();
        final List<MemberImpl> members = new CopyOnWriteArrayList<>();
        final Guild self = (Guild) proxy(this, Guild.class);

        GuildImpl(String name) {
            this.name = name;
        }

        public Role role(long id, String name) {
            return roles.computeIfAbsent(id, i -> (Role) proxy(new RoleImpl(id, name, this), Role.class));
        }

        public ChannelImpl channel(long id, String name) {
            return channels.computeIfAbsent(id, i -> new ChannelImpl(id, name));
        }

        public MemberImpl member(long id, String name) {
            MemberImpl member = new MemberImpl(new UserImpl(id, name, false), this);
            members.add(member);
            return member;
        }

        public List<Member> getMembers() {
            return members.stream().map(m -> m.self).toList();
        }

        public List<Member> getMembersWithRoles(Role... with) {
            return members.stream().filter(m -> m.roles.containsAll(Arrays.asList(with))).map(m -> m.self).toList();
        }

        public Member getMember(UserSnowflake user) {
            return members.stream().filter(m -> m.user.id == user.getIdLong()).map(m -> m.self).findFirst().orElse(null);
        }

        public Role getRoleById(Object id) {
            return roles.get(Long.parseLong(String.valueOf(id)));
        }

        public TextChannel getTextChannelById(Object id) {
            ChannelImpl channel = channels.get(Long.parseLong(String.valueOf(id)));
            return channel == null ? null : (TextChannel) channel.self;
        }

        public AuditableRestAction<Void> addRoleToMember(UserSnowflake user, Role role) {
            MemberImpl member = member(user, role);
            return act(AuditableRestAction.class, () -> {
                if (member.roles.addIfAbsent(role))
                    System.out.println("[Discord] " + member.user.name + " +role " + role.getName());
                return null;
            });
        }

        public AuditableRestAction<Void> removeRoleFromMember(UserSnowflake user, Role role) {
            MemberImpl member = member(user, role);
            return act(AuditableRestAction.class, () -> {
                if (member.roles.remove(role))
                    System.out.println("[Discord] " + member.user.name + " -role " + role.getName());
                return null;
            });
        }

        public AuditableRestAction<Void> modifyNickname(Member member, String nickname) {
            MemberImpl m = members.stream().filter(x -> x.self == member).findFirst().orElseThrow();
            return act(AuditableRestAction.class, () -> {
                m.nickname = nickname;
                return null;
            });
        }

        private MemberImpl member(UserSnowflake user, Role role) {
            if (user == null || role == null || !roles.containsValue(role))
                throw new IllegalArgumentException("No such member or role in guild " + name);
            return members.stream().filter(m -> m.user.id == user.getIdLong()).findFirst().orElseThrow(() -> new IllegalArgumentException("Not a member of " + name));
        }
    }

    record RoleImpl(long id, String name, GuildImpl guild) {
        public long getIdLong() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Guild getGuild() {
            return guild.self;
        }
    }

    static final class UserImpl {
        final long id;
        final String name;
        final boolean bot;
        final User self = (User) proxy(this, User.class);

        UserImpl(long id, String name, boolean bot) {
            this.id = id;
            this.name = name;
            this.bot = bot;
        }

        public long getIdLong() {
            return id;
        }

        public String getAsTag() {
            return name + "#0000";
        }

        public String getAsMention() {
            return "<@" + id + ">";
        }

        public boolean isBot() {
            return bot;
        }
    }

    public static final class MemberImpl {
        final UserImpl user;
        final GuildImpl guild;
        final CopyOnWriteArrayList<Role> roles = new CopyOnWriteArrayList<>();
        volatile String nickname;
        final Member self = (Member) proxy(this, Member.class);

        MemberImpl(UserImpl user, GuildImpl guild) {
            this.user = user;
            this.guild = guild;
        }

        /**
         * Posts a message in the channel as this member.
         */
        public void say(ChannelImpl channel, String text) {
            channel.post(user, text);
        }

        /**
         * Uses a registered slash command in the channel, with values for its declared options in order.
         */
        public void slash(ChannelImpl channel, String command, String... values) {
            SlashCommandData data = COMMANDS.get(command);
            if (data == null)
                throw new IllegalStateException("/" + command + " is not registered");
            List<OptionData> declared = data.getOptions();
            if (values.length > declared.size())
                throw new IllegalArgumentException("/" + command + " declares " + declared.size() + " options");
            List<OptionMapping> options = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                OptionData option = declared.get(i);
                options.add(new OptionMapping(DataObject.empty().put("name", option.getName()).put("type", option.getType().getKey()).put("value", values[i]), null, null, null));
            }
            fire(new SlashCommandInteractionEvent(API, IDS.getAndIncrement(), (SlashCommandInteraction) proxy(new InteractionImpl(command, options, this, channel), SlashCommandInteraction.class)));
        }

        /**
         * Gives the member a role without going through Discord's API, as setup.
         */
        public void give(Role role) {
            roles.addIfAbsent(role);
        }

        public List<Role> roles() {
            return List.copyOf(roles);
        }

        public String nickname() {
            return nickname;
        }

        public User getUser() {
            return user.self;
        }

        public long getIdLong() {
            return user.id;
        }

        public List<Role> getRoles() {
            return roles();
        }
    }

    public static final class ChannelImpl {
        final long id;
        final String name;
        final List<Msg> history = new CopyOnWriteArrayList<>();
        final Object self = proxy(this, TextChannel.class, MessageChannelUnion.class);

        ChannelImpl(long id, String name) {
            this.id = id;
            this.name = name;
        }

        Message post(UserImpl author, String text) {
            Msg message = new Msg(IDS.getAndIncrement(), author, this, text);
            history.add(message);
            System.out.println("[Discord] #" + name + " <" + author.name + "> " + text);
            fire(new MessageReceivedEvent(API, IDS.getAndIncrement(), message.self));
            return message.self;
        }

        /**
         * The messages still in the channel.
         */
        public List<String> texts() {
            return history.stream().filter(m -> !m.deleted).map(m -> m.text).toList();
        }

        /**
         * Every message posted in the channel, deleted ones too.
         */
        public List<String> history() {
            return history.stream().map(m -> m.text).toList();
        }

        public long getIdLong() {
            return id;
        }

        public String getAsMention() {
            return "<#" + id + ">";
        }

        public TextChannel asTextChannel() {
            return (TextChannel) self;
        }

        public MessageCreateAction sendMessage(CharSequence text) {
            return act(MessageCreateAction.class, () -> post(BOT, text.toString()));
        }
    }

    static final class Msg {
        final long id;
        final UserImpl author;
        final ChannelImpl channel;
        final String text;
        volatile boolean deleted;
        final Message self = (Message) proxy(this, Message.class);

        Msg(long id, UserImpl author, ChannelImpl channel, String text) {
            this.id = id;
            this.author = author;
            this.channel = channel;
            this.text = text;
        }

        public long getIdLong() {
            return id;
        }

        public String getContentRaw() {
            return text;
        }

        public User getAuthor() {
            return author.self;
        }

        public MessageChannelUnion getChannel() {
            return (MessageChannelUnion) channel.self;
        }

        public AuditableRestAction<Void> delete() {
            return act(AuditableRestAction.class, () -> {
                deleted = true;
                System.out.println("[Discord] #" + channel.name + " deleted: " + text);
                return null;
            });
        }
    }

    /**
     * A slash command interaction. Its deferred reply is the only answer it takes.
     */
    record InteractionImpl(String getName, List<OptionMapping> getOptions, MemberImpl member, ChannelImpl channel) {
        public Guild getGuild() {
            return member.guild.self;
        }

        public User getUser() {
            return member.user.self;
        }

        public Object getChannel() {
            return channel.self;
        }

        public ReplyCallbackAction deferReply() {
            return act(ReplyCallbackAction.class, () -> proxy(new Hook(), InteractionHook.class));
        }
    }

    static final class Hook {
        public RestAction<Void> deleteOriginal() {
            return act(RestAction.class, () -> null);
        }
    }

    //=================================================== requests and proxies
    /**
     * A request to Discord: its work runs when it is queued or completed. Builder calls on
     * it return it unchanged.
     */
    record Action(Supplier<?> work) {
        public void queue(Consumer<Object> success, Consumer<Throwable> failure) {
            Object result;
            try {
                result = work.get();
            } catch (RuntimeException e) {
                if (failure == null)
                    e.printStackTrace();
                else
                    failure.accept(e);
                return;
            }
            if (success != null)
                success.accept(result);
        }

        public Object complete(boolean shouldQueue) {
            return work.get();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T act(Class<?> type, Supplier<?> work) {
        return (T) proxy(new Action(work), type);
    }

    /**
     * A call goes to the public method of impl with the same name whose parameters take the arguments,
     * else to the interface's default method; builder calls on an Action return the Action.
     */
    static Object proxy(Object impl, Class<?>... types) {
        return Proxy.newProxyInstance(Discord.class.getClassLoader(), types, (proxy, method, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "equals" -> { if (a.length == 1) return proxy == a[0]; }
                case "hashCode" -> { if (a.length == 0) return System.identityHashCode(proxy); }
                case "toString" -> { if (a.length == 0) return impl.toString(); }
                default -> { }
            }
            for (Method target : impl.getClass().getMethods()) {
                if (target.getName().equals(method.getName()) && target.getDeclaringClass() != Object.class && takes(target, method)) {
                    target.setAccessible(true);
                    try {
                        return target.invoke(impl, a);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            if (method.isDefault())
                return InvocationHandler.invokeDefault(proxy, method, a);
            if (impl instanceof Action && method.getReturnType().isInstance(proxy))
                return proxy;
            throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "." + method.getName() + " is not in the Discord stand-in");
        });
    }

    private static boolean takes(Method target, Method method) {
        Class<?>[] to = target.getParameterTypes(), from = method.getParameterTypes();
        if (to.length != from.length)
            return false;
        for (int i = 0; i < to.length; i++) {
            if (!MethodType.methodType(to[i]).wrap().returnType().isAssignableFrom(MethodType.methodType(from[i]).wrap().returnType()))
                return false;
        }
        return true;
    }
}

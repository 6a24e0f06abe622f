// Stand-in for Minecraft's client: tasks run at once, and the FOV option starts at 70.
package net.minecraft.client;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * Runs at once on any thread; Minecraft queues calls from other threads.
     */
    public void execute(Runnable task) { task.run(); }

    public static class Options {
        private final Option fov = new Option();

        public Option fov() { return fov; }
    }

    public static class Option {
        private int value = 70;

        public Integer get() { return value; }

        public void set(Integer value) {
            this.value = value;
            System.out.println("[client] FOV " + value);
        }
    }
}

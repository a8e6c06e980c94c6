// Stand-in for the host class net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer: a weighted single-result entry.
package net.minecraft.world.level.storage.loot.entries;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected final int weight;

    protected LootPoolSingletonContainer(int weight) {
        this.weight = weight;
    }

    @Override
    public int standinWeight() {
        return weight;
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int weight = 1;

        protected abstract T getThis();

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }
    }
}

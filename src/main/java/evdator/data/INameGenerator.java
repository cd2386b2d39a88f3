package evdator.data;

/** Generates unique default names for new objects. */
public interface INameGenerator {}

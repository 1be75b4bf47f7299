package lornevia.theme;

public final class EmptyHolder {
}

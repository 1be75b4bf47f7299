package lornevia.theme;

/**
 * Told when the user clicks the ad on a card (BaseCardView, BaseGridView).
 */
public interface CardClickListener {
    void onCardClick();
}

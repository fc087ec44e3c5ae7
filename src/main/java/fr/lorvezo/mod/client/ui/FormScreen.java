/*
 * Lays out and draws a centred panel whose middle band scrolls and whose bottom strip holds fixed
 * widgets, then sends exactly one answer per form through FormManager.respond. Subclasses fill the
 * content in build(), which init() calls after clearing all rows and fixed widgets, so every
 * resize rebuilds from scratch; init() then stacks the rows, sizes the panel, moves fixed widgets
 * to screen coordinates and places the scrolled widgets. Scrolling changes only the offset and
 * reruns clampScroll() and layoutRows(). The answered flag is shared by submit(), onClose(),
 * removed(), resolveSilently() and markAnswered(), so whichever runs first sends the only
 * response.
 */
package fr.lorvezo.mod.client.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Écran de formulaire générique : panneau scrollable dont le contenu est une
 * suite de lignes de texte ({@link #addText(String, int, boolean)}) et de
 * widgets ({@link #addScrollable(AbstractWidget, int)}), réponse renvoyée au
 * serveur dans {@link #submit()} via {@link FormManager#respond}.
 *
 * <p>Une seule réponse par formulaire, quelle que soit la voie de fermeture
 * (bouton, Échap, fermeture qui déclenche {@link #removed()}) — le drapeau
 * {@code answered} l'impose.</p>
 */
public abstract class FormScreen extends Screen {

	/** Largeur maximale du panneau. */
	protected static final int PANEL_MAX_WIDTH = 310;
	/** Marge intérieure entre le bord du panneau et le contenu/les boutons. */
	protected static final int PAD = 8;
	/** Hauteur de la bande de titre du panneau. */
	protected static final int TITLE_BAR = 22;
	/** Écart vertical entre deux rangées. */
	protected static final int ROW_GAP = 4;
	/** Hauteur d'un widget, en pixels GUI. */
	protected static final int WIDGET_HEIGHT = 20;

	/** Fond du panneau. */
	private static final int COLOR_PANEL = 0xF0202020;
	/** Liseré du panneau. */
	private static final int COLOR_BORDER = 0xFF4A4A4A;
	/**
	 * Fill of the title strip, painted over the panel fill.
	 */
	private static final int COLOR_TITLE_BAR = 0xFF2E2E2E;
	/** Texte des lignes du formulaire (question des modaux, libellés). */
	protected static final int COLOR_TEXT = 0xFFE0E0E0;
  
  /** Texte secondaire. */
	protected static final int COLOR_LABEL = 0xFFB0B0B0;
	/**
	 * Colour of the scrollbar thumb; the track reuses COLOR_BORDER.
	 */
	private static final int COLOR_SCROLLBAR = 0xFF707070;

	/**
	 * Identifier sent back with every response so the answer matches its form.
	 */
	protected final int formId;
	protected final JsonObject form;

	/**
	 * Une rangée du contenu défilable : soit du texte wrappé (multi-lignes),
	 * soit un widget unique positionné à x = {@code widgetX}.
	 */
	private static final class Row {
		int y;                          // y de placement, repère « contenu » (sans scroll)
		int height;
		List<FormattedCharSequence> lines; // non nul pour une ligne de texte
		int color;                      // couleur d'une ligne de texte
		boolean centered;               // ligne centrée
		AbstractWidget widget;          // non nul pour une rangée « widget »
		int widgetX;
	}

	/** Rangées empilant texte et widgets — repères locaux au panneau. */
	private final List<Row> rows = new ArrayList<>();
	/** Widgets fixes : restent en bas, hors défilement. */
	private final List<AbstractWidget> fixedWidgets = new ArrayList<>();

	/**
	 * Panel rectangle in screen pixels, recomputed by every init() from the screen size and the
	 * content height.
	 */
	protected int panelX, panelY, panelW, panelH;
	/** Zone défilable : écran verrouillé entre ces deux bornes. */
	protected int viewTop, viewBottom;

	/**
	 * Pixels the content is shifted upward; clampScroll() keeps it between 0 and contentHeight
	 * minus the view height, and init() does not reset it, so a resize keeps the position as far
	 * as the new bounds allow.
	 */
	private int scroll;
	/** Hauteur totale du contenu défilable (lignes + widgets). */
	private int contentHeight;
	/** Hauteur réservée en bas pour les widgets fixes. */
	private int fixedHeight;

	/**
	 * Set by the first response path; later submits or cancels return early, so one form never
	 * gets two answers.
	 */
	private boolean answered;

	protected FormScreen(int formId, JsonObject form) {
		super(FormText.legacy(str(form, "title", "")));
		this.formId = formId;
		this.form = form;
	}

	/** Ajoute le contenu du formulaire ; appelé à chaque {@code init()} (y compris après un redimensionnement). */
	protected abstract void build();

	/** Sérialise la réponse de l'utilisateur. */
	protected abstract String buildResponse();

	/** Largeur intérieure utilisable pour les widgets défilables. */
	protected int innerWidth() {
		// Panel width less padding on both sides, 294 for a 310-pixel panel; meaningful only once
		// init() has set panelW, that is inside build().
		return panelW - PAD * 2;
	}

	/** Ajoute une rangée de texte (coupé à la largeur du panneau). */
	protected void addText(String text, int color, boolean centered) {
		// Null or empty text adds no row, so it takes neither height nor a gap.
		if (text == null || text.isEmpty()) {
			return;
		}
		Row row = new Row();
		// Wrapping needs the panel width, which is why text must be added from build(), after
		// init() has set panelW.
		row.lines = font.split(FormText.legacy(text), innerWidth());
		row.color = color;
		row.centered = centered;
		// Wrapped line count times the font line height plus 2, which leaves room for the
		// one-pixel offset used when drawing.
		row.height = row.lines.size() * font.lineHeight + 2;
		rows.add(row);
	}

	/** Ajoute un widget défilable, rendu à la main par l'écran. */
	protected <T extends AbstractWidget> T addScrollable(T widget, int relativeX) {
		// Rows stack in call order, so text and widgets appear in the order build() adds them.
		Row row = new Row();
		row.widget = widget;
		row.widgetX = relativeX;
		// The row height is read once here, so the widget must already have its final height.
		row.height = widget.getHeight();
		rows.add(row);
		addWidget(widget); // écouteur (clic/scroll) mais pas rendu de manière automatique
		return widget;
	}

	/** Ajoute un widget fixe en bas du panneau (hors défilement). */
	protected <T extends AbstractWidget> T addFixed(T widget) {
		// Bounds given to a fixed widget are relative: x from the panel's left edge and y from the
		// top of the fixed strip; init() converts them after build().
		fixedWidgets.add(widget);
		addRenderableWidget(widget);
		return widget;
	}

	/** Fixe la hauteur réservée à la zone de boutons fixes en bas du panneau. */
	protected void setFixedHeight(int height) {
		this.fixedHeight = height;
	}

	@Override
	protected void init() {
		// build() runs again on every init(), so leftovers from the last pass must go first or
		// rows and fixed widgets would be doubled.
		rows.clear();
		fixedWidgets.clear();
		fixedHeight = 0;

		// Keeps at least 10 pixels on each side on narrow windows: a 400-pixel screen gives
		// min(310, 380) = 310 and panelX = 45.
		panelW = Math.min(PANEL_MAX_WIDTH, width - 20);
		panelX = (width - panelW) / 2;

		build();

		// Gives each row its content-space y: heights 12 and 20 get y = 0 and 16 and leave y at
		// 40, and dropping the trailing gap makes contentHeight 36; with no rows the max keeps it
		// at 0.
		int y = 0;
		for (Row row : rows) {
			row.y = y;
			y += row.height + ROW_GAP;
		}
		contentHeight = Math.max(0, y - ROW_GAP);

		// The footer is the strip plus one padding gap, and only when a fixed height was set.
		// Example: a screen 240 high with 50 of content and a 20-pixel strip gives footer 28,
		// wanted 116, panelY 62, viewTop 92 and viewBottom 142, a 50-pixel view that fits the
		// content.
		int footer = fixedHeight > 0 ? fixedHeight + PAD : 0;
		int wanted = TITLE_BAR + PAD + contentHeight + PAD + footer;
		// On short screens the panel is capped 10 pixels below the screen height; the view shrinks
		// and the surplus content scrolls.
		panelH = Math.min(wanted, height - 10);
		panelY = (height - panelH) / 2;
		viewTop = panelY + TITLE_BAR + PAD;
		viewBottom = panelY + panelH - PAD - footer;

		// Bouton de fermeture, puis widgets fixes passés du repère du panneau
		// à celui de l'écran.
		addRenderableWidget(Button.builder(Component.literal("x"), (pressed) -> this.onClose()).bounds(this.panelX + this.panelW - TITLE_BAR + 3, this.panelY + 3, 16, 16).build());
		int fixedTop = panelY + panelH - PAD - fixedHeight;
		for (AbstractWidget w : fixedWidgets) {
			// The shift assumes each widget still holds relative bounds, which is true for widgets
			// created in build(), since build() runs before every conversion.
			w.setX(panelX + w.getX());
			w.setY(fixedTop + w.getY());
		}

		// Clamping precedes layout because a resize can shrink the content or the view below the
		// kept offset.
		clampScroll();
		layoutRows();
	}

	private int viewHeight() {
		return viewBottom - viewTop;
	}

	private void clampScroll() {
		// At the deepest scroll the last content pixel sits at viewBottom; when the content fits,
		// max is 0 and scroll is forced to 0.
		int max = Math.max(0, contentHeight - viewHeight());
		if (scroll > max) {
			scroll = max;
		}
		if (scroll < 0) {
			scroll = 0;
		}
	}

	/** (Re)place les rangées défilables selon le défilement et la fenêtre. */
	private void layoutRows() {
		for (Row row : rows) {
			if (row.widget == null) {
				continue;
			}
			// Maps content y to screen y: a row at 40 with scroll 30 and viewTop 92 lands at 102.
			int top = viewTop + row.y - scroll;
			row.widget.setX(panelX + row.widgetX);
			row.widget.setY(top);
			// Hors de la zone visible : invisible (et sans entrée souris).
			row.widget.visible = top + row.height > viewTop && top < viewBottom;
		}
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		// Children see the wheel first; one that handles it stops the panel from scrolling.
		if (super.mouseScrolled(x, y, scrollX, scrollY)) {
			return true;
		}
		if (contentHeight <= viewHeight()) {
			return false;
		}
		// Each wheel step moves 12 pixels; a positive scrollY lowers the offset toward the top,
		// and the clamp stops it at both ends.
		scroll -= (int) (scrollY * 12);
		clampScroll();
		layoutRows();
		return true;
	}

	@Override
	public Optional<GuiEventListener> getChildAt(double x, double y) {
		// Un défilable hors de la zone visible ne doit pas recevoir d'entrée.
		boolean inView = y >= viewTop && y < viewBottom;
		// Children are tested in registration order and the first under the cursor wins. Outside
		// the band scrollable widgets are skipped, because layoutRows() leaves a partly shown
		// widget visible and its clipped part would otherwise take clicks over the title or
		// footer.
		for (GuiEventListener child : children()) {
			if (!inView && isScrollable(child)) {
				continue;
			}
			if (child.isMouseOver(x, y)) {
				return Optional.of(child);
			}
		}
		return Optional.empty();
	}

	/**
	 * Identity scan over the rows; fixed widgets and the close button are not rows, so they are
	 * never filtered out.
	 */
	private boolean isScrollable(GuiEventListener child) {
		for (Row row : rows) {
			if (row.widget == child) {
				return true;
			}
		}
		return false;
	}

  @Override
  public boolean isPauseScreen() {
    return false;
  }

	/** Marque l'écran répondu et soumet {@link #buildResponse()} au serveur. */
	protected void submit() {
		if (answered) {
			return;
		}
		// The flag is set before building and closing, so the removed() that follows
		// setScreen(null) finds it set and sends no extra cancel.
		answered = true;
		String json;
		try {
			json = buildResponse();
		} catch (RuntimeException e) {
			JanusMod.LOGGER.warn("Formulaire #{} : réponse impossible ({})", formId, e.toString());
			json = null;
		}
		FormManager.respond(formId, json, json == null ? JanusProtocol.FORM_CANCEL_USER_CLOSED : -1);
		minecraft.setScreen(null);
	}

	@Override
	public void onClose() {
		// Fermeture explicite par le joueur (Échap) : refus.
		resolveSilently(JanusProtocol.FORM_CANCEL_USER_CLOSED);
		minecraft.setScreen(null);
	}

	/** Répond au serveur par une annulation, si aucune réponse n'est encore partie. */
	void resolveSilently(int cancelReason) {
		// A form already answered is left alone, whichever path got there first.
		if (answered) {
			return;
		}
		answered = true;
		FormManager.respond(formId, null, cancelReason);
	}

	/** Marque la réponse déjà partie (les écrans multi-panneaux répondent eux-mêmes). */
	void markAnswered() {
		// Only sets the flag; the caller takes over responding, and onClose() and removed() then
		// send nothing.
		answered = true;
	}

	@Override
	public void removed() {
		// Filet de sécurité : si l'écran s'en va sans rien avoir envoyé,
		// répondre quand même évite que le serveur attende.
		resolveSilently(JanusProtocol.FORM_CANCEL_USER_CLOSED);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Panel fill, title strip, border and title are drawn first, so the clipped content goes
		// on top.
		graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, COLOR_PANEL);
		graphics.fill(panelX, panelY, panelX + panelW, panelY + TITLE_BAR, COLOR_TITLE_BAR);
  		graphics.outline(panelX, panelY, panelW, panelH, COLOR_BORDER); 
    	graphics.horizontalLine(panelX, panelX + panelW - 1, panelY + TITLE_BAR - 1, COLOR_BORDER);
  		graphics.centeredText(font, this.title, panelX + panelW / 2, panelY + (TITLE_BAR - font.lineHeight) / 2 + 1, 0xFFFFFFFF);

		// Contenu défilable : rendu découpé à la zone visible, chaque rangée
		// décalée du scroll. Les widgets sont rendus à la main (cf. addScrollable()).
		graphics.enableScissor(panelX, viewTop, panelX + panelW, viewBottom);
		// Rows wholly outside the band are skipped; partly visible ones are drawn and cut by the
		// scissor.
		for (Row row : rows) {
			int top = viewTop + row.y - scroll;
			if (top + row.height < viewTop || top > viewBottom) {
				continue;
			}
			if (row.lines != null) {
				int ly = top + 1;
				for (FormattedCharSequence line : row.lines) {
					if (row.centered) {
						graphics.centeredText(font, line, panelX + panelW / 2, ly, row.color);
					} else {
						graphics.text(font, line, panelX + PAD, ly, row.color);
					}
					ly += font.lineHeight;
				}
			} else if (row.widget != null && row.widget.visible) {
				row.widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
			}
		}
		// The hook runs while the scissor is still on, so its drawing is clipped like the rows.
		extractScrollableOverlay(graphics, scroll);
		graphics.disableScissor();

		// Barre de défilement du contenu.
		if (contentHeight > viewHeight()) {
			// The thumb shows the visible fraction, at least 10 pixels: a 100-pixel view over 400
			// of content gives 25, and its top travels over the remaining 75 pixels in proportion
			// to scroll/300.
			int trackH = viewHeight();
			int thumbH = Math.max(10, trackH * trackH / contentHeight);
			int thumbY = viewTop + (trackH - thumbH) * scroll / Math.max(1, contentHeight - trackH);
			int sx = panelX + panelW - 4;
			graphics.fill(sx, viewTop, sx + 2, viewBottom, COLOR_BORDER);
			graphics.fill(sx, thumbY, sx + 2, thumbY + thumbH, COLOR_SCROLLBAR);
		}

		// Drawn last, so the close button and fixed widgets appear over the panel.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	/** Rendu additionnel (icônes, libellés) des widgets défilables, découpé et déjà défilé. */
	protected void extractScrollableOverlay(GuiGraphicsExtractor graphics, int scroll) {
	}

	/** Position y (repère écran) d'un y de contenu donné avec le scroll courant. */
	protected int scrolledY(int relativeY) {
		return viewTop + relativeY - scroll;
	}

	// --- lecteurs tolérants du formulaire reçu du serveur ---

	static String str(JsonObject obj, String key, String def) {
		// Missing keys and JSON null give the default; other primitives give their text, so the
		// number 3 reads as "3".
		JsonElement e = obj.get(key);
		// Primitive : sa valeur en texte ; objet ou tableau : son JSON.
		if (e == null || e.isJsonNull()) {
			return def;
		}
		try {
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		} catch (RuntimeException ex) {
			return def;
		}
	}

	static double num(JsonObject obj, String key, double def) {
		// Objects, arrays, null and missing keys give the default, and a non-numeric primitive
		// makes getAsDouble throw, which also gives the default.
		JsonElement e = obj.get(key);
		if (e == null || !e.isJsonPrimitive()) {
			return def;
		}
		try {
			return e.getAsDouble();
		} catch (RuntimeException ex) {
			return def;
		}
	}

	static boolean bool(JsonObject obj, String key, boolean def) {
		// Same fallback rules as num(), with the primitive converted by Gson's getAsBoolean.
		JsonElement e = obj.get(key);
		if (e == null || !e.isJsonPrimitive()) {
			return def;
		}
		try {
			return e.getAsBoolean();
		} catch (RuntimeException ex) {
			return def;
		}
	}
}

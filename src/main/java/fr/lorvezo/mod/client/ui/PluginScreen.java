/*
 * Draws a screen layout described by def, scaled to fit the window, and turns left clicks on its
 * button elements into an answer for formId. The constructor splits the form content into numbered
 * lines and collects the button labels. extractRenderState() and buttonAt() both call layout() and
 * count only button elements, so labels, the hover index and the clicked index share one order. A
 * click sends the index once and schedules closeDue() instead of closing; onClose() and removed()
 * fall back to a cancel, guarded by the same answered flag.
 */
package fr.lorvezo.mod.client.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.client.hud.HudState;
import fr.lorvezo.mod.client.hud.ScreenState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

public final class PluginScreen extends Screen {

	/**
	 * Unscaled line height used to centre button labels vertically.
	 */
	private static final int LINE_HEIGHT = 10;

	private final int formId;
	private final ScreenState.Screen def;
	/**
	 * Content lines that text elements address by their line index.
	 */
	private final List<String> lines = new ArrayList<>();
	/**
	 * Labels in array order, matched to button elements by their rank among buttons.
	 */
	private final List<String> buttonLabels = new ArrayList<>();
	private boolean answered;
 
 	/** Facteur d'échelle écran (hauteur visée 270) et origine de la boîte. */
	private float unit = 1f;
	/**
	 * hovered is recomputed every frame and is -1 when no button is under the cursor.
	 */
	private int boxX, boxY, hovered = -1;
 
 	/** Fermeture différée après un clic sur bouton. */
	private static final long FOLLOWUP_GRACE_MS = 600;
	/**
	 * Time at which closeDue() turns true; 0 means no button has been clicked yet.
	 */
	private long closeAtMillis;

	PluginScreen(int formId, ScreenState.Screen def, JsonObject form) {
		super(Component.literal(def.name()));
		this.formId = formId;
		this.def = def;

		String content = FormScreen.str(form, "content", "");
		if (!content.isEmpty()) {
			// The -1 limit keeps trailing empty lines so later line indices stay valid; empty
			// content yields no lines rather than one empty line.
			for (String line : content.split("\n", -1)) {
				lines.add(line);
			}
		}
		JsonElement list = form.get("buttons");
		if (list != null && list.isJsonArray()) {
			JsonArray array = list.getAsJsonArray();
			for (var e : array) {
				// Entries may be objects with a text field or bare primitives; anything else still
				// takes a slot with an empty label, keeping later indices aligned.
				JsonObject obj = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
				String label = e.isJsonObject() ? FormScreen.str(obj, "text", "") : e.isJsonPrimitive() ? e.getAsString() : "";
				// Only the first match of SCREEN_BUTTON_MARK is removed from the label.
				buttonLabels.add(JanusProtocol.SCREEN_BUTTON_MARK.matcher(label).replaceFirst(""));
			}
		}
	}

	private void respondButton(int index) {
		if (answered) {
			return;
		}
		answered = true;
		FormManager.respond(formId, Integer.toString(index), -1);
		// The screen stays open; a close time 600 ms ahead is recorded for code that checks
		// closeDue().
		closeAtMillis = System.currentTimeMillis() + FOLLOWUP_GRACE_MS;
	}

	/** Le clic d'un bouton a été envoyé et la grâce écoulée : l'écran n'a plus rien à faire. */
	boolean closeDue() {
		return closeAtMillis != 0 && System.currentTimeMillis() >= closeAtMillis;
	}

	/** Répond au serveur par une annulation, si aucune réponse n'est encore partie. */
	void resolveSilently(int cancelReason) {
		if (answered) {
			return;
		}
		answered = true;
		FormManager.respond(formId, null, cancelReason);
	}

	/** Marque la réponse déjà partie. */
	void markAnswered() {
		answered = true;
	}

	@Override
	public void onClose() {
		resolveSilently(JanusProtocol.FORM_CANCEL_USER_CLOSED);
		minecraft.setScreen(null);
	}

	@Override
	public void removed() {
		// Écran retiré sans réponse : annulation.
		resolveSilently(JanusProtocol.FORM_CANCEL_USER_CLOSED);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private void layout() {
		// Fits a 480 × 270 design space to the window: 960 × 540 gives unit 2, and a box 200 units
		// wide then sits at boxX = (960 − 400) / 2 = 280.
		unit = Math.min(height / 270f, width / 480f);
		boxX = Math.round((width - def.w() * unit) / 2f);
		boxY = Math.round((height - def.h() * unit) / 2f);
	}

	/** Index du bouton sous le curseur, {@code -1} si aucun. */
	private int buttonAt(double mx, double my) {
		// Recomputed here so hit tests use the current window size, even before the first frame.
		layout();
		int index = 0;
		// index counts only button elements, in element order, matching buttonLabels and the
		// drawing counter; the first button containing the point wins.
		for (int i = 0; i < def.elements().size(); i++) {
			HudState.Element e = def.elements().get(i);
			if (!e.type().equals("button")) {
				continue;
			}
			float x0 = boxX + HudState.absX(def.elements(), i) * unit;
			float y0 = boxY + HudState.absY(def.elements(), i) * unit;
			if (mx >= x0 && mx < x0 + e.w() * unit && my >= y0 && my < y0 + e.h() * unit) {
				return index;
			}
			index++;
		}
		return -1;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only the left button picks a screen button; other buttons and misses go to the default
		// handling.
		if (event.button() == 0) {
			int index = buttonAt(event.x(), event.y());
			if (index >= 0) {
				respondButton(index);
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Comportement standard de l'écran.
		return super.keyPressed(event);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		layout();
		hovered = buttonAt(mouseX, mouseY);

		// Everything below is drawn in def units: the pose moves to the box origin and scales by
		// unit.
		graphics.pose().pushMatrix();
		graphics.pose().translate(boxX, boxY);
		graphics.pose().scale(unit, unit);
		if ((def.background() >>> 24) != 0) {
			graphics.fill(0, 0, def.w(), def.h(), def.background());
		}
		int line = 0, button = 0;
		for (int i = 0; i < def.elements().size(); i++) {
			HudState.Element e = def.elements().get(i);
			int ex = HudState.absX(def.elements(), i), ey = HudState.absY(def.elements(), i);
			// Shaped elements are drawn from their image and skip the type-specific drawing.
			if (e.shaped()) {
				var image = HudState.image(e.image());
				if (image != null) {
					HudState.blitShape(graphics, image, e.slice(), e.w(), ex, ey, e.w(), e.h(), 0xFFFFFFFF);
				}
				continue;
			}
			switch (e.type()) {
				case "rect" -> graphics.fill(ex, ey, ex + e.w(), ey + e.h(), e.color());
				case "image" -> {
					var image = HudState.image(e.image());
					if (image != null) {
						graphics.blit(RenderPipelines.GUI_TEXTURED, image.texture(), ex, ey, 0, 0, e.w(), e.h(),
								image.width(), image.height(), image.width(), image.height(), e.color());
					}
				}
				case "text" -> {
					// A non-negative line index reads a content line, out-of-range ones give empty
					// text, and a negative index uses the element's own text; without a width the
					// zone runs to the right edge of def.
					String text = e.line() >= 0
							? (e.line() < lines.size() ? lines.get(e.line()) : "")
							: e.text();
					drawText(graphics, text, ex, ey, e.w() > 0 ? e.w() : Math.max(0, def.w() - ex),
							e.align(), e.scale(), e.color(), e.shadow());
				}
				case "button" -> {
					int bg = e.color();
					if (button == hovered) {
						// A hovered fill is lightened 25% toward white; image buttons are instead
						// tinted full white when hovered and slightly darker otherwise.
						bg = blend(bg, 0.25f);
					}
					if (e.image().isEmpty()) {
						graphics.fill(ex, ey, ex + e.w(), ey + e.h(), bg);
					} else {
						var image = HudState.image(e.image()); // image légèrement assombrie hors survol
						if (image != null) {
							graphics.blit(RenderPipelines.GUI_TEXTURED, image.texture(), ex, ey, 0, 0, e.w(), e.h(),
									image.width(), image.height(), image.width(), image.height(),
									button == hovered ? 0xFFFFFFFF : 0xFFDDDDDD);
						}
					}
					// Form labels override the element text by button rank; buttons beyond the
					// list keep their own text.
					String label = button < buttonLabels.size() ? buttonLabels.get(button) : e.text();
					// Centres one scaled line: height 20 at scale 1 gives an offset of 5.
					int ty = ey + Math.round((e.h() - LINE_HEIGHT * e.scale()) / 2f);
					drawText(graphics, label, ex, ty, e.w(), "center", e.scale(), e.textColor(), e.shadow());
					button++;
				}
				default -> {
				}
			}
			if (e.type().equals("text") && e.line() >= 0) {
				line++;
			}
		}
		graphics.pose().popMatrix();
	}

	/** Dessine du texte mis à l'échelle, réduit pour tenir dans {@code zone} et aligné dedans. */
	private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int zone, String align,
			float fs, int color, boolean shadow) {
		if (text.isEmpty()) {
			return;
		}
		Component component = Component.literal(text);
		int natural = font.width(component);

		// Scale only shrinks to fit: natural width 100 at scale 1.5 in a 120 zone becomes 1.2 and
		// fills the zone exactly; zone 0 means neither fitting nor alignment.
		if (zone > 0 && natural * fs > zone) {
			fs = (float) zone / natural;
		}
		int width = Math.round(natural * fs);
		int tx = x;
		if (zone > 0 && align.equals("center")) {
			tx = x + (zone - width) / 2;
		} else if (zone > 0 && align.equals("right")) {
			tx = x + zone - width;
		}
		int ty = y + Math.round(fs);
		// Only the top six bits are tested, so alphas 0 to 3 all become opaque: 0x00FF0000 becomes
		// 0xFFFF0000.
		int c = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color; // un alpha nul : teinte pleine

		graphics.pose().pushMatrix();
		graphics.pose().translate(tx, ty);
		graphics.pose().scale(fs, fs);
		graphics.text(font, component, 0, 0, c, shadow);
		graphics.pose().popMatrix();
	}

	/** Éclaircit une couleur ARGB d'une fraction vers le blanc ({@code f > 0}), sinon l'assombrit. */
	private static int blend(int argb, float f) {
		// Alpha is kept; with f = 0.25 a channel of 100 becomes 100 + (int)(155 × 0.25) = 138, a
		// negative f scales each channel by 1 + f, and the min caps keep channels within a byte.
		int alpha = argb >>> 24, r = argb >> 16 & 255, g = argb >> 8 & 255, b = argb & 255;

		if (f > 0) {
			r += (int) ((255 - r) * f);
			g += (int) ((255 - g) * f);
			b += (int) ((255 - b) * f);
		} else {
			r *= 1 + f;
			g *= 1 + f;
			b *= 1 + f;
		}
		return alpha << 24 | Math.min(255, r) << 16 | Math.min(255, g) << 8 | Math.min(255, b);
	}
}

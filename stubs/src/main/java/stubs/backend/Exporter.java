/*
 * Part of the backend stand-in: stands in for the server's document export. It turns a document's
 * title and HTML content into a real PDF (PDFBox) or DOCX (POI) of its text, one paragraph per
 * block of the HTML. Persian paragraphs are right-to-left: in the PDF the text is shaped into
 * Arabic-script presentation forms and put into visual order (ICU), since PDFBox draws glyphs as
 * given; in the DOCX the paragraphs are marked bidi and the word processor does the rest.
 */
package stubs.backend;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;
import com.ibm.icu.text.Bidi;
import com.ibm.icu.text.Normalizer2;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Exporter {

    private static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    private static final float MARGIN = 50;
    private static final float TITLE_SIZE = 16;
    private static final float TEXT_SIZE = 11;
    /** Letter (or lam-alef pair) to its presentation forms: isolated, final, initial, medial (0 if none). */
    private static final Map<String, char[]> FORMS = new HashMap<>();

    static {
        for (char c = 0xFB50; c <= 0xFEFC; c++) {
            int form;
            switch (UCharacter.getIntPropertyValue(c, UProperty.DECOMPOSITION_TYPE)) {
                case UCharacter.DecompositionType.ISOLATED: form = 0; break;
                case UCharacter.DecompositionType.FINAL: form = 1; break;
                case UCharacter.DecompositionType.INITIAL: form = 2; break;
                case UCharacter.DecompositionType.MEDIAL: form = 3; break;
                default: continue;
            }
            String base = Normalizer2.getNFKDInstance().getRawDecomposition(c);
            char[] forms = FORMS.computeIfAbsent(base, b -> new char[4]);
            if (forms[form] == 0)
                forms[form] = c;
        }
    }

    static byte[] toPdf(String title, String html) {
        try (PDDocument pdf = new PDDocument()) {
            PDFont font = FONT.isFile() ? PDType0Font.load(pdf, FONT)
                    : new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PdfPages pages = new PdfPages(pdf, font);
            pages.paragraph(title, TITLE_SIZE);
            for (String paragraph : paragraphs(html))
                pages.paragraph(paragraph, TEXT_SIZE);
            pages.close();
            if (pdf.getNumberOfPages() == 0)
                pdf.addPage(new PDPage(PDRectangle.A4));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] toDocx(String title, String html) {
        try (XWPFDocument docx = new XWPFDocument()) {
            docxParagraph(docx, title, true);
            for (String paragraph : paragraphs(html))
                docxParagraph(docx, paragraph, false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            docx.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void docxParagraph(XWPFDocument docx, String text, boolean title) {
        XWPFParagraph paragraph = docx.createParagraph();
        XWPFRun run = paragraph.createRun();
        run.setText(text == null ? "" : text);
        if (title) {
            run.setBold(true);
            run.setFontSize((int) TITLE_SIZE);
        }
        if (isRtl(text)) {
            (paragraph.getCTP().isSetPPr() ? paragraph.getCTP().getPPr() : paragraph.getCTP().addNewPPr()).addNewBidi();
            (run.getCTR().isSetRPr() ? run.getCTR().getRPr() : run.getCTR().addNewRPr()).addNewRtl();
        }
    }

    /** The text of each block of the HTML (and each line split by br), trimmed, empty ones left out. */
    private static List<String> paragraphs(String html) {
        StringBuilder text = new StringBuilder();
        Jsoup.parse(html == null ? "" : html).body().traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node instanceof TextNode)
                    text.append(((TextNode) node).text());
                else if (node instanceof Element && (((Element) node).isBlock() || ((Element) node).nameIs("br")))
                    text.append('\n');
            }

            @Override
            public void tail(Node node, int depth) {
                if (node instanceof Element && ((Element) node).isBlock())
                    text.append('\n');
            }
        });
        List<String> paragraphs = new ArrayList<>();
        for (String line : text.toString().split("\n")) {
            line = line.replaceAll("\\s+", " ").trim();
            if (!line.isEmpty())
                paragraphs.add(line);
        }
        return paragraphs;
    }

    /** Persian is the default: only text whose first strong character is left-to-right counts as LTR. */
    private static boolean isRtl(String text) {
        return text == null || Bidi.getBaseDirection(text) != Bidi.LTR;
    }

    /** Writes paragraphs top to bottom, wrapping at spaces and starting new pages as needed. */
    private static class PdfPages {
        private final PDDocument pdf;
        private final PDFont font;
        private PDPageContentStream stream;
        private float y;

        PdfPages(PDDocument pdf, PDFont font) {
            this.pdf = pdf;
            this.font = font;
        }

        void paragraph(String text, float size) throws IOException {
            if (text == null || text.isBlank())
                return;
            boolean rtl = isRtl(text);
            float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
            float leading = size * 1.6f;
            String line = "";
            for (String word : text.trim().split("\\s+")) {
                String longer = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(visual(longer, rtl), size) > width) {
                    line(visual(line, rtl), size, leading, rtl);
                    line = word;
                } else
                    line = longer;
            }
            line(visual(line, rtl), size, leading, rtl);
            y -= leading / 2;
        }

        private void line(String visual, float size, float leading, boolean rtl) throws IOException {
            if (stream == null || y - leading < MARGIN) {
                close();
                PDPage page = new PDPage(PDRectangle.A4);
                pdf.addPage(page);
                stream = new PDPageContentStream(pdf, page);
                y = PDRectangle.A4.getHeight() - MARGIN;
            }
            y -= leading;
            float x = rtl ? PDRectangle.A4.getWidth() - MARGIN - width(visual, size) : MARGIN;
            stream.beginText();
            stream.setFont(font, size);
            stream.newLineAtOffset(x, y);
            stream.showText(visual);
            stream.endText();
        }

        private float width(String visual, float size) throws IOException {
            return font.getStringWidth(visual) / 1000 * size;
        }

        /** Shaped, in display order, with characters the font lacks shown as '?' (format marks dropped). */
        private String visual(String logical, boolean rtl) {
            String ordered = new Bidi(shape(logical), rtl ? Bidi.RTL : Bidi.LTR).writeReordered(Bidi.DO_MIRRORING);
            StringBuilder out = new StringBuilder();
            ordered.codePoints().forEach(c -> {
                String s = new String(Character.toChars(c));
                try {
                    font.encode(s);
                    out.append(s);
                } catch (IllegalArgumentException | IOException e) {
                    if (Character.getType(c) != Character.FORMAT)
                        out.append('?');
                }
            });
            return out.toString();
        }

        /** Each Arabic-script letter in logical order replaced by its form joined to its neighbours. */
        private static String shape(String text) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                int next = neighbour(text, i, 1);
                char[] forms = null;
                if (c == '\u0644' && next >= 0 && "\u0622\u0623\u0625\u0627".indexOf(text.charAt(next)) >= 0) {
                    forms = FORMS.get(text.substring(i, i + 1) + text.charAt(next));
                    text = text.substring(0, next) + text.substring(next + 1);
                    next = -1;
                } else if (FORMS.containsKey(String.valueOf(c)))
                    forms = FORMS.get(String.valueOf(c));
                if (forms == null) {
                    out.append(c);
                    continue;
                }
                int previous = neighbour(text, i, -1);
                boolean joinsBefore = previous >= 0 && joins(text.charAt(previous), UCharacter.JoiningType.LEFT_JOINING);
                boolean joinsAfter = next >= 0 && joins(c, UCharacter.JoiningType.LEFT_JOINING)
                        && joins(text.charAt(next), UCharacter.JoiningType.RIGHT_JOINING);
                int form = joinsBefore ? (joinsAfter ? 3 : 1) : (joinsAfter ? 2 : 0);
                out.append(forms[form] != 0 ? forms[form] : forms[0] != 0 ? forms[0] : c);
            }
            return out.toString();
        }

        /** The index of the nearest character in the direction that is not transparent (a vowel mark), or -1. */
        private static int neighbour(String text, int i, int step) {
            for (i += step; i >= 0 && i < text.length(); i += step)
                if (UCharacter.getIntPropertyValue(text.charAt(i), UProperty.JOINING_TYPE) != UCharacter.JoiningType.TRANSPARENT)
                    return i;
            return -1;
        }

        /** Whether c joins on the side that the given one-sided joining type joins on. */
        private static boolean joins(char c, int side) {
            int type = UCharacter.getIntPropertyValue(c, UProperty.JOINING_TYPE);
            return type == side || type == UCharacter.JoiningType.DUAL_JOINING || type == UCharacter.JoiningType.JOIN_CAUSING;
        }

        void close() throws IOException {
            if (stream != null)
                stream.close();
            stream = null;
        }
    }
}

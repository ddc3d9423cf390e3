package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

@ProfileClass
final class MarkdownRenderer {
    private static final Pattern imagePattern = Pattern.compile("!\\[([^\\]]*)]\\(\\s*<?([^)\\s>]+)>?(?:\\s+\"[^\"]*\")?\\s*\\)");
    private static final Pattern linkedImagePattern = Pattern.compile("\\[\\s*(!\\[[^\\]]*]\\([^)]*\\))\\s*]\\(\\s*<?([^)\\s>]+)>?(?:\\s+\"[^\"]*\")?\\s*\\)");
    private static final Pattern linkPattern = Pattern.compile("\\[([^\\]]*)]\\(([^)]*)\\)");
    private static final Pattern htmlImagePattern = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern htmlLinkPattern = Pattern.compile("<a\\b[^>]*?\\bhref\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern htmlHeadingPattern = Pattern.compile("<h([1-6])\\b[^>]*>(.*?)</h\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern htmlCenterPattern = Pattern.compile("<(?:center\\b|(?:p|div)\\b[^>]*(?:align\\s*=\\s*[\"']?center|text-align\\s*:\\s*center))[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern htmlTagPattern = Pattern.compile("<[^>]+>");
    private static final Pattern headingPattern = Pattern.compile("^#{1,6}\\s+(.*?)\\s*#*\\s*$");
    private static final Pattern listItemPattern = Pattern.compile("^\\s*(?:[-*+]|\\d+[.)])\\s+(.*)$");
    private static final Pattern horizontalRulePattern = Pattern.compile("^\\s*([-*_])(\\s*\\1){2,}\\s*$");
    private static final Pattern trailingBackslashPattern = Pattern.compile("\\\\\\s*$");
    private static final Pattern tableDelimiterPattern = Pattern.compile("^\\|?\\s*:?-+:?\\s*(\\|\\s*:?-+:?\\s*)*\\|?$");
    private static final String centerMarker = "\u0001";

    private MarkdownRenderer() {}

    static void renderMarkdown(Box target, String markdown, Consumer<String> openLink) {
        target.clearChildren();
        List<ImageElement> sizing = new ArrayList<>();
        boolean centered = false, fence = false;
        List<String> paragraph = new ArrayList<>();
        String[] lines = preprocessHtml(markdown).split("\n", -1);
        for (int index = 0; index < lines.length; index++) {
            String line = lines[index];
            if (line.startsWith(centerMarker)) {
                flushParagraph(target, paragraph, centered, sizing, openLink);
                centered = true;
                line = line.substring(1);
            }
            if (line.trim().startsWith("```")) { flushParagraph(target, paragraph, centered, sizing, openLink); fence = !fence; continue; }
            if (fence) { paragraph.add(line); continue; }
            String trimmed = line.trim();
            if (isTableStart(lines, index)) { flushParagraph(target, paragraph, centered, sizing, openLink); index = renderTable(target, lines, index) - 1; continue; }
            if (trimmed.isEmpty() || trimmed.equals("\\") || trimmed.equals("&nbsp;")) { flushParagraph(target, paragraph, centered, sizing, openLink); centered = false; continue; }
            if (horizontalRulePattern.matcher(trimmed).matches()) { flushParagraph(target, paragraph, centered, sizing, openLink); continue; }
            Matcher heading = headingPattern.matcher(trimmed);
            if (heading.matches()) { flushParagraph(target, paragraph, centered, sizing, openLink); target.addChild(createTextWidget(stripInlineMarkdown(heading.group(1)), "md-heading", centered)); continue; }
            Matcher item = listItemPattern.matcher(line);
            if (item.matches()) { flushParagraph(target, paragraph, centered, sizing, openLink); target.addChild(createTextWidget("- " + stripInlineMarkdown(item.group(1)), "md-list-item", false)); continue; }
            paragraph.add(trimmed.startsWith(">") ? trimmed.substring(1).trim() : line);
        }
        flushParagraph(target, paragraph, centered, sizing, openLink);
        if (!sizing.isEmpty()) awaitImages(target, sizing);
    }

    private static String preprocessHtml(String body) {
        String text = body.replace("\r\n", "\n").replace('\r', '\n');
        text = htmlHeadingPattern.matcher(text).replaceAll("\n\n# $2\n\n");
        text = htmlCenterPattern.matcher(text).replaceAll("\n\n" + centerMarker);
        text = htmlLinkPattern.matcher(text).replaceAll("[$2]($1)");
        text = htmlImagePattern.matcher(text).replaceAll("![]($1)");
        text = text.replaceAll("(?i)<br\\s*/?>", "\n");
        text = text.replaceAll("(?i)</(p|div|center|h[1-6]|li|ul|ol|details|summary)>", "\n\n");
        text = text.replaceAll("(?i)<li\\b[^>]*>", "\n- ");
        text = htmlTagPattern.matcher(text).replaceAll("");
        return decodeEntities(text);
    }

    private static String decodeEntities(String text) {
        return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static void flushParagraph(Box target, List<String> lines, boolean centered, List<ImageElement> sizing, Consumer<String> openLink) {
        if (lines.isEmpty()) return;
        StringBuilder text = new StringBuilder();
        Box images = null;
        for (String line : lines) {
            String rest = line;
            List<String[]> found = new ArrayList<>();
            Matcher linked = linkedImagePattern.matcher(rest);
            StringBuffer withoutLinked = new StringBuffer();
            while (linked.find()) {
                Matcher inner = imagePattern.matcher(linked.group(1));
                if (inner.find()) found.add(new String[] { inner.group(2), linked.group(2) });
                linked.appendReplacement(withoutLinked, " ");
            }
            linked.appendTail(withoutLinked);
            rest = withoutLinked.toString();
            Matcher image = imagePattern.matcher(rest);
            StringBuffer withoutImages = new StringBuffer();
            while (image.find()) { found.add(new String[] { image.group(2), null }); image.appendReplacement(withoutImages, " "); }
            image.appendTail(withoutImages);
            rest = withoutImages.toString();
            for (String[] source : found) {
                if (images == null) {
                    images = new Box("Markdown Images");
                    images.getStyleSet().addName("md-image-row");
                    if (centered) images.getStyleSet().addName("center");
                }
                images.addChild(createImage(source[0], source[1], sizing, openLink));
            }
            String inline = stripInlineMarkdown(trailingBackslashPattern.matcher(rest).replaceAll("")).trim();
            if (!inline.isEmpty()) { if (text.length() > 0) text.append('\n'); text.append(inline); }
        }
        lines.clear();
        if (images != null) target.addChild(images);
        if (text.length() > 0) target.addChild(createTextWidget(text.toString(), "md-paragraph", centered));
    }

    private static boolean isTableStart(String[] lines, int index) {
        if (index + 1 >= lines.length || !lines[index].contains("|") || !tableDelimiterPattern.matcher(lines[index + 1].trim()).matches()) return false;
        return splitTableRow(lines[index]).length == splitTableRow(lines[index + 1]).length;
    }

    private static int renderTable(Box target, String[] lines, int start) {
        String[] delimiter = splitTableRow(lines[start + 1]);
        int columns = delimiter.length, end = start + 2;
        List<String[]> rows = new ArrayList<>();
        rows.add(splitTableRow(lines[start]));
        while (end < lines.length && lines[end].contains("|") && !isBlockBoundary(lines[end])) rows.add(splitTableRow(lines[end++]));
        float[] weights = new float[columns];
        for (int row = 0; row < rows.size(); row++) {
            String[] cells = rows.get(row);
            for (int column = 0; column < Math.min(columns, cells.length); column++) {
                cells[column] = stripInlineMarkdown(cells[column]).trim();
                weights[column] = Math.max(weights[column], cells[column].length());
            }
        }
        Box table = new Box("Markdown Table");
        table.getStyleSet().addName("md-table");
        for (int row = 0; row < rows.size(); row++) {
            String[] cells = rows.get(row);
            Box line = new Box("Markdown Table Row");
            line.getStyleSet().addName("md-table-row");
            for (int column = 0; column < columns; column++) {
                String alignment = delimiter[column];
                boolean center = alignment.startsWith(":") && alignment.endsWith(":");
                TextElement cell = createTextWidget(column < cells.length ? cells[column] : "", "md-table-cell", center);
                if (row == 0) cell.getStyleSet().addName("head");
                cell.setFlexGrow(Math.max(1f, weights[column]));
                cell.setFlexBasis(LayoutValue.ofPoints(0));
                line.addChild(cell);
            }
            table.addChild(line);
        }
        target.addChild(table);
        return end;
    }

    private static boolean isBlockBoundary(String line) {
        String trimmed = line.trim();
        return trimmed.isEmpty() || line.startsWith(centerMarker) || trimmed.startsWith("```") || trimmed.startsWith(">") || headingPattern.matcher(trimmed).matches() || listItemPattern.matcher(line).matches() || horizontalRulePattern.matcher(trimmed).matches();
    }

    private static String[] splitTableRow(String line) {
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        int backslashes = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '|' && backslashes % 2 == 0) { cells.add(cell.toString().trim()); cell.setLength(0); }
            else if (c == '|') { cell.setLength(cell.length() - 1); cell.append('|'); }
            else cell.append(c);
            backslashes = c == '\\' ? backslashes + 1 : 0;
        }
        cells.add(cell.toString().trim());
        String trimmed = line.trim();
        if (trimmed.startsWith("|")) cells.remove(0);
        if (trimmed.endsWith("|") && !cells.isEmpty() && cells.get(cells.size() - 1).isEmpty()) cells.remove(cells.size() - 1);
        return cells.toArray(new String[0]);
    }

    private static String stripInlineMarkdown(String text) {
        String result = linkPattern.matcher(text).replaceAll("$1");
        result = result.replaceAll("(\\*\\*|__|~~)(.+?)\\1", "$2");
        result = result.replaceAll("(?<![\\w*])[*_](?!\\s)(.+?)(?<!\\s)[*_](?![\\w*])", "$1");
        return result.replace("`", "");
    }

    private static TextElement createTextWidget(String content, String className, boolean centered) {
        TextElement text = new TextElement(TextSequence.of(content));
        text.getStyleSet().addName(className);
        if (centered) text.getStyleSet().addName("center");
        return text;
    }

    private static ImageElement createImage(String source, @Nullable String link, List<ImageElement> sizing, Consumer<String> openLink) {
        ImageElement image = new ImageElement(source);
        image.setObjectFit(ImageElement.ObjectFit.CONTAIN);
        image.getStyleSet().addName("md-image");
        if (link != null) {
            image.getStyleSet().addName("clickable");
            PacksPage.bindClick(image, () -> openLink.accept(link));
        }
        sizing.add(image);
        return image;
    }

    private static void awaitImages(Box target, List<ImageElement> pending) {
        RenderScene scene = target.getScene();
        if (scene == null) return;
        RenderScene.FrameCallback[] callback = new RenderScene.FrameCallback[1];
        callback[0] = frameTime -> {
            pending.removeIf(MarkdownRenderer::isImageSettled);
            if (pending.isEmpty() || target.getScene() != scene)
                target.getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP)
                        .scheduleDirect(() -> scene.removeFrameCallback(callback[0]));
            return false;
        };
        scene.addFrameCallback(callback[0]);
    }

    private static boolean isImageSettled(ImageElement image) {
        DrawableImage loaded = image.getImage();
        if (loaded == null || !loaded.isReady()) return loaded != null && loaded.getState() == DrawableImage.LoadState.FAILED;
        int width = loaded.getWidth(), height = loaded.getHeight();
        if (width <= 0 || height <= 0) return true;
        boolean svg = image.getSource().toLowerCase(Locale.ROOT).contains(".svg") || image.getSource().contains("shields.io");
        sizeImage(image, width, height, svg);
        return true;
    }

    static void sizeImage(ImageElement image, int width, int height, boolean svg) {
        float aspect = (float) width / height;
        image.setValue(Node2.ASPECT_RATIO, aspect);
        if (svg) {
            image.setHeight(LayoutValue.ofPoints(28));
            image.setWidth(LayoutValue.ofPoints(28 * aspect));
        } else {
            image.setWidth(LayoutValue.ofPoints(width));
            image.setHeight(LayoutValue.getAuto());
        }
    }
}

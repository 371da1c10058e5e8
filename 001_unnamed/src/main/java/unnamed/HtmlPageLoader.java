/*
 * Reads an HTTP response body as UTF-8 markup and builds a tree of layout items inside a
 * FlowPanel. process walks the parser's element codes. An opening container code pushes the
 * current top item on a stack and makes the new item the top. The matching closing code pops the
 * stack and adds the finished item to the restored parent. A form item becomes the writer, and
 * inputs and selects register with it. Inline style attributes adjust fonts, colors and alignment.
 * onConnected and onFailure instead add fixed message text. Every path ends by completing the
 * PageLoad.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;

public final class HtmlPageLoader extends StreamTask {

   /**
    * Page panel that supplies the request URL and receives titles and message text.
    */
   private FlowPanel context;
   /**
    * Receives the reader before parsing starts and null once parsing has finished.
    */
   private BusyCounter handler;

   public HtmlPageLoader(PageLoad geometry, BusyCounter handler, FlowPanel context, byte[] buffer) {
      super(geometry, context.url, true);
      this.context = context;
      this.handler = handler;
      this.body = null;
   }

   final void process(PageLoad geometry, HttpConnection connection, DataInputStream stream) {
      try {
         CountingReader event = null;
         try {
            event = new CountingReader(stream, "UTF-8");
            // The handler sees the reader before any element is read. The null passed after the
            // loop marks the end, so both calls must stay around the parse.
            handler.handle(event);
            ParseState parseState = new ParseState(event, context);
            // When the parser reports nothing at the start, the loop is skipped but the load is
            // still completed below.
            if (parseState.parser.hasNext()) {
               boolean hasNext = true;
               // Each pass runs the opening-tag branch while hasNext is true, otherwise the
               // closing-tag branch. The closing branch sets hasNext again from parser.advance().
               while (true) {
                  if (hasNext) {
                     // opening tags
                     int depth = parseState.parser.nextTag();
                     // A -1 here switches this pass to the closing-tag branch without reading an
                     // element code.
                     if (depth == -1) {
                        hasNext = false;
                        continue;
                     }
                     // The second nextTag result is the element code that picks the case below.
                     int parsedValue = parseState.parser.nextTag();
                     switch(parsedValue) {
                     case 0:
                        // Code 0 adds a row break to the current container.
                        parseState.addElement(new RowLayout(parseState.top));
                        break;
                     case 1:
                        String altText = parseState.parser.getAttribute("alt");
                        String srcText = parseState.parser.getAttribute("src");
                        // A missing width or height attribute leaves the value 0.
                        int width = 0;
                        CharBuffer widthBuffer = parseState.parser.getAttributeBuffer("width");
                        if (widthBuffer != null)
                           width = widthBuffer.parseInt();
                        int height = 0;
                        CharBuffer heightBuffer = parseState.parser.getAttributeBuffer("height");
                        if (heightBuffer != null)
                           height = heightBuffer.parseInt();
                        // Relative image sources are resolved against the URL of the page being
                        // built.
                        String resolvedAddress = HttpHelper.resolveUrl(srcText, parseState.current.url);
                        ImageElement imageElement = new ImageElement(parseState.top, parseState.current,
                              altText, resolvedAddress, width, height);
                        parseState.addElement(imageElement);
                        break;
                     case 2:
                        String inputName = parseState.parser.getAttribute("name"), inputValue = parseState.parser
                              .getAttribute("value");
                        CharBuffer typeBuffer = parseState.parser.getAttributeBuffer("type");
                        NamedValueSource inputItem = null;
                        // An input with no type attribute is handled as index 0. Otherwise the
                        // index of the matching INPUT_TYPES entry picks the kind of control.
                        switch (typeBuffer == null ? 0 : typeBuffer.lastIndexOfAny(HtmlConstants.INPUT_TYPES)) {
                        case 0:
                           // The accept attribute narrows the text control. Its match index maps
                           // to flags 3, 2 or 65536, and any other result keeps 0.
                           int flags = 0;
                           CharBuffer acceptBuffer = parseState.parser.getAttributeBuffer("accept");
                           if (acceptBuffer != null)
                              switch (acceptBuffer.lastIndexOfAny(HtmlConstants.INPUT_TYPES)) {
                              case 1:
                                 flags = 3;
                                 break;
                              case 2:
                              case 3:
                                 flags = 2;
                                 break;
                              case 7:
                                 flags = 65536;
                              }
                           inputItem = new TextButton(parseState.top, inputName, inputValue, flags);
                           break;
                        case 2:
                           inputItem = new TextButton(parseState.top, inputName, inputValue, 2);
                           break;
                        case 4:
                           inputItem = new LinkButton(parseState.top, parseState.writer, inputName, inputValue);
                           break;
                        case 5:
                           boolean checked = parseState.parser.getAttribute("checked") != null;
                           inputItem = new CheckBoxItem(parseState.top, inputName, checked);
                           break;
                        case 6:
                           inputItem = new TextButton(parseState.top, inputName, inputValue, 0, false);
                           break;
                        case 7:
                           inputItem = new TextButton(parseState.top, inputName, inputValue, 65536);
                        }
                        parseState.addElement(inputItem);
                        // Inside a form, the control is also handed to the form item so the form
                        // collects it as a parameter.
                        if (parseState.writer != null) {
                           parseState.writer.addParam(inputItem);
                        }
                        break;
                     case 3:
                        String href = parseState.parser.getAttribute("href");
                        String rel = parseState.parser.getAttribute("rel");
                        String target = parseState.parser.getAttribute("target");
                        // Either rel or target set to "_blank" marks the link for a new window.
                        boolean newWindow = false;
                        if ("_blank".equals(rel))
                           newWindow = true;
                        if ("_blank".equals(target))
                           newWindow = true;
                        BaseItem linkRegion = null;
                        // Without href a plain item is still pushed, so the closing code always
                        // has a level to pop.
                        if (href != null) {
                           linkRegion = new OutlineRegion(parseState.top, href, newWindow);
                        } else {
                           linkRegion = new BaseItem(parseState.top);
                        }
                        // The previous top is saved on the stack, and everything until closing
                        // code 3 nests inside the link region.
                        parseState.stack.push(parseState.top);
                        parseState.top = linkRegion;
                        break;
                     case 4:
                     case 5:
                     case 6:
                     case 10:
                        // Codes 4, 5, 6 and 10 add a row break first. There is no break here, so
                        // they fall through and also open a font block like 21 and 22.
                        parseState.addElement(new RowLayout(parseState.top));
                     case 21:
                     case 22:
                        BaseItem fontBlock = new BaseItem(parseState.top);
                        parseState.stack.push(parseState.top);
                        parseState.top = fontBlock;
                        // Codes 4, 5 and 6 set fixed fonts, and 5 and 6 also start a row inside
                        // the block. 21 and 22 add a style bit. Code 10 matches no case, so its
                        // block gets no font change.
                        switch (parsedValue) {
                        case 4:
                           parseState.top.setFont(HtmlConstants.HEADING_FONT);
                           break;
                        case 5:
                           parseState.top.setFont(HtmlConstants.BOLD_FONT);
                           parseState.addElement(new RowLayout(parseState.top));
                           break;
                        case 6:
                           parseState.top.setFont(HtmlConstants.SMALL_BOLD_FONT);
                           parseState.addElement(new RowLayout(parseState.top));
                           break;
                        case 21:
                           parseState.top.addFontStyle(2);
                           break;
                        case 22:
                           parseState.top.addFontStyle(1);
                           break;
                        }
                        break;
                     case 7:
                     case 8:
                        HeaderLayout headerElement = new HeaderLayout(parseState.top);
                        parseState.stack.push(parseState.top);
                        parseState.top = headerElement;
                        break;
                     case 9:
                        PanelContainer listElement = new PanelContainer(parseState.top);
                        parseState.stack.push(parseState.top);
                        parseState.top = listElement;
                        break;
                     case 11:
                        String formTarget = parseState.parser.getAttribute("action");
                        String methodType = parseState.parser.getAttribute("method");
                        QueryItem formElement = new QueryItem(parseState.top, formTarget, methodType);
                        // The form becomes the writer, and later inputs and selects register with
                        // it until closing code 11 resets the writer to null. With nested forms
                        // the inner form replaces the writer, and its closing leaves no writer at
                        // all.
                        parseState.writer = formElement;
                        parseState.stack.push(parseState.top);
                        parseState.top = formElement;
                        break;
                     case 12:
                        TableLayout tableElement = new TableLayout(parseState.top);
                        parseState.stack.push(parseState.top);
                        parseState.top = tableElement;
                        break;
                     case 13:
                        // Codes 13 and 14 both open a WrapContainer.
                        WrapContainer wrapElement = new WrapContainer(parseState.top);
                        parseState.stack.push(parseState.top);
                        parseState.top = wrapElement;
                        break;
                     case 14:
                        WrapContainer tableRowElement = new WrapContainer(parseState.top);
                        parseState.stack.push(parseState.top);
                        parseState.top = tableRowElement;
                        break;
                     case 15:
                        FilledRectItem tableCellElement = new FilledRectItem(parseState.top);
                        parseState.stack.push(parseState.top);
                        parseState.top = tableCellElement;
                        break;
                     case 16:
                        // While this flag is set, text elements become the page title instead of
                        // text blocks. Closing code 16 clears the flag.
                        parseState.complete = true;
                        break;
                     case 20:
                        CharBuffer faceAttr = parseState.parser.getAttributeBuffer("face");
                        // Face, size and style are each looked up in their own name and value
                        // tables and combined into one Font.
                        int fontFace = HtmlConstants.lookupValue(faceAttr, HtmlConstants.FONT_FACES,
                              HtmlConstants.FACE_FLAGS);
                        CharBuffer sizeAttr = parseState.parser.getAttributeBuffer("size");
                        int fontSize = HtmlConstants.lookupValue(sizeAttr, HtmlConstants.SIZE_NAMES,
                              HtmlConstants.SIZE_VALUES);
                        CharBuffer styleAttr = parseState.parser.getAttributeBuffer("style");
                        int fontStyle = HtmlConstants.lookupValue(styleAttr, HtmlConstants.STYLE_NAMES,
                              HtmlConstants.STYLE_VALUES);
                        Font parsedFont = Font.getFont(fontFace, fontSize, fontStyle);
                        parseState.top.setFont(parsedFont);
                        CharBuffer colorAttr = parseState.parser.getAttributeBuffer("color");
                        // The color attribute is stored through setBorderLeft on the current top
                        // item.
                        parseState.top.setBorderLeft(HtmlConstants.parseColor(colorAttr));
                        break;
                     case 23:
                        String selectName = parseState.parser.getAttribute("name");
                        ComboBox selectElement = new ComboBox(parseState.top, selectName);
                        // A select inside a form registers with it, like inputs do, and then
                        // becomes the top so its options nest inside it.
                        if (parseState.writer != null) {
                           parseState.writer.addParam(selectElement);
                        }
                        parseState.stack.push(parseState.top);
                        parseState.top = selectElement;
                        break;
                     case 24:
                        // Code 24 hands the value attribute to the parse state's append.
                        parseState.append(parseState.parser.getAttribute("value"));
                        break;
                     case 27:
                        // Only a refresh directive is acted on; any other http-equiv value is
                        // ignored.
                        if ("refresh".equals(parseState.parser.getAttribute("http-equiv"))) {
                           CharBuffer contentBuffer = parseState.parser.getAttributeBuffer("content");
                           if (contentBuffer != null) {
                              // Example: for content "5;url=/a" starting at offset s, the
                              // separator is at 1. The range s..s+1 gives 5 seconds. The range
                              // from s+2 reads "url=/a" with '=' at 3, and the range from s+6
                              // gives the target "/a". Offsets are relative to the range start, so
                              // they are added to startIndex.
                              int delimiterIndex = contentBuffer.indexOf(';');
                              if (delimiterIndex > 0) {
                                 int startIndex = contentBuffer.start;
                                 int endIndex = contentBuffer.end;
                                 contentBuffer.advance(0, delimiterIndex);
                                 int refreshSeconds = contentBuffer.parseInt();
                                 // skip the separator and the optional "url=" prefix
                                 contentBuffer.setRange(startIndex + delimiterIndex + 1, endIndex);
                                 int equalsIndex = contentBuffer.indexOf('=');
                                 contentBuffer.setRange(startIndex + delimiterIndex + 1 + equalsIndex + 1, endIndex);
                                 String refreshUrl = contentBuffer.trim().toString();
                                 parseState.current.scheduleRefresh(refreshSeconds, refreshUrl);
                              } else {
                                 // With no ';', or with ';' at position 0, the whole content is
                                 // read as seconds and the current page URL is reloaded.
                                 parseState.current.scheduleRefresh(contentBuffer.parseInt(), parseState.current.url);
                              }
                           }
                        }
                        break;
                     case 28:
                        String textContent = parseState.parser.getText().trim().toString();
                        if (textContent != null) {
                           // Inside the element that sets the complete flag, the trimmed text
                           // replaces the page title.
                           if (parseState.complete) {
                              parseState.current.title = textContent;
                           } else {
                              TextBlockItem textBlock = new TextBlockItem(parseState.top, textContent);
                              parseState.addElement(textBlock);
                           }
                        }
                        break;
                     }
                     // Every non-text element may carry a style attribute. It is applied to the
                     // current top: for container codes that is the item just pushed, and for
                     // codes such as 0, 1 and 2 it is the enclosing container.
                     if (parsedValue != 28) {
                        CharBuffer inlineStyle = parseState.parser.getAttributeBuffer("style");
                        if (inlineStyle != null) {
                           CharBuffer styleBuffer = inlineStyle;
                           int startOffset = styleBuffer.start;
                           int endOffset = styleBuffer.end;
                           int colonIndex = styleBuffer.indexOf(':');
                           int currentOffset = styleBuffer.start;
                           // Example: for "p:v;q:w" at offset s, colon 1 gives property "p". The
                           // range from s+2 is cut at ';' to give value "v". The next range starts
                           // at s+4 ("q:w"), and colon 1 gives value "w" from s+6. No colon
                           // remains after that, so the loop ends.
                           while (colonIndex != -1) {
                              CharBuffer propertyBuffer = styleBuffer.advance(0, colonIndex).trim();
                              int propertyType = propertyBuffer.lastIndexOfAny(HtmlConstants.STYLE_PROPERTIES);
                              // An unrecognised property name stops processing of the remaining
                              // declarations.
                              if (propertyType == -1) {
                                 break;
                              }
                              styleBuffer.setRange(currentOffset + colonIndex + 1, endOffset);
                              int semicolonIndex = styleBuffer.indexOf(';');
                              if (semicolonIndex != -1) {
                                 styleBuffer.advance(0, semicolonIndex);
                              }
                              CharBuffer valueBuffer = styleBuffer.trim();
                              switch (propertyType) {
                              case 0:
                                 int sizeValue = HtmlConstants.lookupValue(valueBuffer, HtmlConstants.SIZE_NAMES,
                                       HtmlConstants.SIZE_VALUES);
                                 parseState.top.setFontSize(sizeValue);
                                 break;
                              case 1:
                                 parseState.top.addFontStyle(1);
                                 break;
                              case 2:
                                 parseState.top.addFontStyle(2);
                                 break;
                              case 3:
                                 int colorValue = HtmlConstants.parseColor(valueBuffer);
                                 // A result of -1 leaves the current color unchanged.
                                 if (colorValue != -1)
                                    parseState.top.setBorderLeft(colorValue);
                                 break;
                              case 4:
                                 int colorValue2 = HtmlConstants.parseColor(valueBuffer);
                                 if (colorValue2 != -1)
                                    parseState.top.setColor(colorValue2);
                                 break;
                              case 5:
                                 int alignValue = HtmlConstants.lookupValue(valueBuffer,
                                       HtmlConstants.ALIGN_NAMES, HtmlConstants.ALIGN_VALUES);
                                 // Alignment is written straight into the top item's align field.
                                 parseState.top.align = alignValue;
                                 break;
                              }
                              styleBuffer.setRange(currentOffset + colonIndex + 1 + semicolonIndex + 1, endOffset);
                              currentOffset = currentOffset + colonIndex + 1 + semicolonIndex + 1;
                              colonIndex = styleBuffer.indexOf(':');
                           }
                           // Restores the attribute buffer's full original range after it was
                           // narrowed for each declaration.
                           styleBuffer.setRange(startOffset, endOffset);
                        }
                     }
                     // The parser decides whether the next pass handles another opening element.
                     hasNext = parseState.parser.hasNext();
                     continue;
                  }
                  // closing tags
                  int depth = parseState.parser.nextTag();
                  if (depth != -1) {
                     int parsedValue = parseState.parser.nextTag();
                     if (parsedValue != -1)
                        switch (parsedValue) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                           // The finished item is saved, its parent is popped back as top, and
                           // then the item is added. Each closing code here must pair with an
                           // opening code that pushed, or the stack gets out of step.
                           BaseItem linkOrFont = parseState.top;
                           parseState.top = (BaseItem) parseState.stack.pop();
                           parseState.addElement(linkOrFont);
                           // Links end without a trailing row break. Headings, bold blocks and
                           // code 10 add one after themselves.
                           if (parsedValue == 3)
                              break;
                           parseState.addElement(new RowLayout(parseState.top));
                           break;
                        case 21:
                        case 22:
                           BaseItem closingFont = parseState.top;
                           parseState.top = (BaseItem) parseState.stack.pop();
                           parseState.addElement(closingFont);
                           break;
                        case 7:
                        case 8:
                           BaseItem header = parseState.top;
                           parseState.top = (BaseItem) parseState.stack.pop();
                           parseState.addElement(header);
                           break;
                        case 9:
                           BaseItem list = parseState.top;
                           parseState.top = (BaseItem) parseState.stack.pop();
                           parseState.addElement(list);
                           parseState.addElement(new RowLayout(parseState.top));
                           break;
                        case 11:
                           BaseItem form = parseState.top;
                           parseState.top = (BaseItem) parseState.stack.pop();
                           parseState.addElement(form);
                           // The trailing row is created with the form as its parent, not the
                           // restored top. The writer is cleared so later inputs are not attached
                           // to this form.
                           parseState.addElement(new RowLayout(form));
                           parseState.writer = null;
                           break;
                        case 12:
                           BaseItem table = parseState.top;
                           parseState.top = (BaseItem) parseState.stack.pop();
                           parseState.addElement(table);
                           break;
                        case 13:
                           BaseItem container = parseState.top;
                           parseState.top = (BaseItem) parseState.stack.pop();
                           parseState.addElement(container);
                           break;
                        case 14:
                        case 15:
                           BaseItem row = parseState.top;
                           parseState.top = (BaseItem) parseState.stack.pop();
                           parseState.addElement(row);
                           break;
                        case 16:
                           parseState.complete = false;
                           break;
                        case 23:
                           BaseItem select = parseState.top;
                           parseState.top = (BaseItem) parseState.stack.pop();
                           parseState.addElement(select);
                           break;
                        case 25:
                           // Code 25 is handled only here, as a standalone separator added to the
                           // current container.
                           parseState.addElement(new Separator(parseState.top));
                           break;
                        default:
                           break;
                        }
                  }
                  // The parse ends once the parser reports depth 0 after a closing step.
                  hasNext = parseState.parser.advance();
                  if (parseState.parser.depth() == 0) {
                     break;
                  }
               }
            }
            // The load is marked complete before the handler gets its end-of-parse null.
            geometry.complete();
            handler.handle(null);
         } finally {
            // The reader is closed on every path, and a failure while closing is ignored.
            if (event != null)
               try {
                  event.close();
               } catch (IOException e) {
               }
         }
      } catch (Throwable thrown) {
         // rethrow never returns. The throw keyword only satisfies the compiler, and the original
         // Throwable, checked or not, reaches the caller unwrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * Replaces the panel title with resource text 10, adds resource text 11 as a text block, and
    * completes the load.
    */
   final void onConnected(PageLoad geometry, HttpConnection connection) {
      PageNavigator navigator = PageNavigator.getInstance();
      String title = navigator.getText(10);
      String message = navigator.getText(11);
      context.title = title;
      context.addChild(new TextBlockItem(context, message));
      geometry.complete();
   }

   /**
    * Adds resource text 11 as a text block and completes the load, leaving the title unchanged.
    */
   final void onFailure(PageLoad geometry) {
      String message = PageNavigator.getInstance().getText(11);
      context.addChild(new TextBlockItem(context, message));
      geometry.complete();
   }

   // passes checked exceptions through without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // T is inferred as an unchecked type at the call site, so this cast is never checked and the
      // original object is thrown.
      throw (T) thrown;
   }

}

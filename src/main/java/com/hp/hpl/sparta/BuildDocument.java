/*
 * Builds a Document tree from parser callbacks. startElement attaches each element to the current
 * element, making the first one the document element, and then descends into it. endElement climbs
 * back to the parent, and characters adds text to the current element. Start and end calls must
 * nest properly, and characters needs an open element because currentElement_ starts as null.
 */
package com.hp.hpl.sparta;

class BuildDocument implements DocumentSource, ParseHandler
{
    private Element currentElement_ = null;
    private final Document doc_ = new Document();
    private ParseSource parseSource_ = null;
    private final ParseLog log_;

    public BuildDocument()
    {
      this(null);
    }

    public BuildDocument(ParseLog errorHandler)
    {
      // A null handler falls back to DEFAULT_LOG, so log_ is never null.
      this.log_ = (errorHandler == null ? DEFAULT_LOG : errorHandler);
    }

    public void startDocument()
    {
    }

    public void setParseSource(ParseSource in)
    {
      this.parseSource_ = in;
      this.doc_.setSystemId(in.toString());
    }

    public void characters(char[] buf, int offset, int len)
    {
      // Requires a prior startElement(). With no current element this throws NullPointerException.
      Element currentElem = this.currentElement_;
      // Consecutive character chunks are merged into one Text node instead of adjacent ones, so
      // "ab" followed by "cd" gives a single node "abcd".
      if ((currentElem.getLastChild() instanceof Text)) {
        ((Text)currentElem.getLastChild()).appendData(buf, offset, len);
      }
      else {
        currentElem.appendChildNoChecking(new Text(new String(buf, offset, len)));
      }
    }

    public void endElement(Element elem)
    {
      // Climbs to the parent of the current element; this stays correct only while start and end
      // calls are balanced.
      this.currentElement_ = this.currentElement_.getParentNode();
    }

    public void startElement(Element elem)
    {
      // With no element open, the new element becomes the document element instead of a child.
      if (this.currentElement_ == null)
        this.doc_.setDocumentElement(elem);
      else {
        this.currentElement_.appendChild(elem);
      }
      this.currentElement_ = elem;
    }

    public void endDocument()
    {
    }

    public Document getDocument() {
      return this.doc_;
    }

    public String toString() {
      // Returns null until setParseSource() has been called.
      return this.parseSource_ != null ? "BuildDoc: " + this.parseSource_.toString() : null;
    }
}

/*
 * Decodes GIF data into full-screen ARGB pixel arrays and bitmaps by filling in the hooks of
 * GifDataSource. The header step reads the screen size and the optional global color table. For
 * each frame, initFrameState reads the frame rectangle, readFrameDescriptor picks
 * activeColorTable, and readLocalColorTable LZW-decodes color indices into indexPixels.
 * prepareFrame then composes those indices through activeColorTable over the previous frame into a
 * new RGB_565 bitmap. finishFrame carries the disposal, rectangle and pixels forward and clears
 * per-frame settings; any failure sets status to 1.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class GifDecoder extends GifDataSource
{

    /**
     * Every pixels array is frameWidth * frameHeight ints in row-major order.
     */
    protected int frameWidth   ;            // full image width
    protected int frameHeight  ;           // full image height
    protected int[] activeColorTable   ;    // current color table
    protected int bgColor   ;               // background color
    /**
     * Holds a color, not an index: finishFrame copies bgColor into it, and disposal 2 fills the
     * old rectangle with it when transparency is off.
     */
    protected int bgIndex   ;               // background color of the previous frame
    protected int pixelAspect   ;           // pixel aspect ratio
    protected boolean hasGlobalColorTable    ;   // global color table flag
    protected int globalColorTableSize   ;


    ///////////////////READ FRAME DATA///////////////////////////

    protected int[] globalColorTable   ;    // global color table
    protected int backgroundIndex   ;
    protected int[] localColorTable   ;     // local color table
    protected boolean hasLocalColorTable   ;   // local color table flag
    protected int localColorTableSize   ;   // local color table size
    protected int transparentIndex   ;      // transparent color index in color table
    protected int disposalMethod   ;        // disposal method
    protected boolean interlaced   ;        // interlace flag
    /**
     * The previous frame's rectangle clipped to the screen, used by composeFrame when clearing for
     * disposal 2.
     */
    protected Rect frameRect;
    protected int rectLeft;
    protected int rectTop;
    protected int rectWidth;
    protected int rectHeight;
    /////////////////////////////////////////////////////////////////

    protected int[] prevPixels   ;          // previous frame
    protected int[] pixels   ;              // current frame data

    protected boolean hasTransparency   = false;

    /**
     * The LZW dictionary: code n expands to the string for prefix[n] followed by the byte
     * suffix[n]. There are 4096 slots because GIF codes are at most 12 bits.
     */
    protected short[] prefix   ;
    protected byte[] suffix   ;
    /**
     * Holds a decoded string in reverse order, so popping it yields pixels first to last; it has
     * one spare slot over the dictionary size.
     */
    protected byte[] pixelStack   ;
    /**
     * One color index per pixel of the frame rectangle, row by row, as the data appears in the
     * stream.
     */
    protected byte[] indexPixels   ;         // current frame indices
    /**
     * 256 bytes is enough because a sub-block's size byte is at most 255.
     */
    protected byte[] chunkBuffer    = new byte[256];
    protected int chunkSize   = 0;
    /**
     * The disposal of the frame just finished; it decides what composeFrame starts the next frame
     * from.
     */
    protected int lastDisposal   = 0;

    ////////////////////////////////////////////////////


    private void readImageDescriptor() {
        frameWidth          = readShort();
        frameHeight         = readShort();
        int packed          = readByte();
        hasGlobalColorTable = (packed & 0x80) != 0;       // 1   : global color table flag
                                                          // 2-4 : color resolution
                                                          // 5   : gct sort flag
        globalColorTableSize = 2 << (packed & 7);         // 6-8 : gct size
        backgroundIndex      = readByte();        // background color index
        pixelAspect         = readByte();                 // pixel aspect ratio
    }

    protected int [] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        byte[] tab = new byte[nbytes];
        int n = 0;
        try { n = input.read(tab, 0, tab.length); }
        catch (IOException e) {  }
        // On a short read, status is set to 1 and null is returned; readHeader and
        // readFrameDescriptor check for this.
        if (n < nbytes) { status = 1; return null; }
        else {
        	// Always 256 entries whatever ncolors is, so any byte index stays in bounds. Entries
        	// past ncolors stay 0, which composeFrame treats as transparent.
        	int[] colorTable = new int[256];
            for (int i = 0, j = 0; i < ncolors; ) {
                int r = tab[j++] & 0xff;
                int g = tab[j++] & 0xff;
                int b = tab[j++] & 0xff;
                // Packs an opaque ARGB value; for example r=0x12, g=0x34, b=0x56 gives 0xFF123456.
                // The alpha byte keeps even black nonzero, so only 0 means transparent.
                int rgb =   0xFF000000
                          | (  r << 16 )
                          | (  g << 8 )
                          | (  b );
                colorTable[i++] = rgb;
            }
            return colorTable;
        }
    }

    protected void composeFrame() {
        int[] dest = pixels;
        // Disposal 1 and above start from the previous picture; disposal 0 starts from the fresh
        // array, which is all zeros.
        if (lastDisposal > 0) {
            if (lastDisposal == 3) {
                int previousFrameIndex = frameCount - 2;
                if (previousFrameIndex > 0) { prevPixels = getFramePixels(previousFrameIndex - 1); }
                else                        { prevPixels = null; }
            }
            if (prevPixels != null){ // load pre-frame
                System.arraycopy(prevPixels, 0, dest, 0, frameWidth * frameHeight);
                if (lastDisposal == 2) {
                    int c  = (hasTransparency) ? 0 : bgIndex;
                    // Clears the previous rectangle row by row. For example, with frameWidth 10
                    // and a rectangle from (3,2) to (6,4), indexes 23–25 and 33–35 are filled.
                    for (int pos = frameRect.top * frameWidth; pos < frameRect.bottom * frameWidth; pos += frameWidth)
                        Arrays.fill(dest, frameRect.left + pos, frameRect.right + pos, c);
             
                }
            }
        }
        // decode pixel data
        int inc = 8;
        int y = 0;
        int pass     = 1;
        int line     = 0;
        int pixPerLine   = rectWidth;
        // line always advances by a full rectWidth, so source indices stay aligned even when a row
        // is clipped or skipped.
        for (int id = 0; id < rectHeight; id++, line += pixPerLine) {
            if (interlaced) {                
                if (y >= rectHeight) {
                    pass++;
                    // Interlaced rows arrive in four passes: 0,8,16…, then 4,12…, then 2,6…, then
                    // 1,3,5…. For example, with rectHeight 10 the order is 0,8,4,2,6,1,3,5,7,9.
                    switch (pass) {   // interlace initial line and line step
                        case 2:  y = 4; break;               // 2nd pass
                        case 3:  inc = 4; y = 2; break;      // 3rd pass
                        case 4:  inc = 2; y = 1; break;      // 4th pass
                        default: break;
                    }
                }
            }
            else y = id;
            int destIdx = (y + rectTop) * frameWidth + rectLeft;
            int destIdxIncr = destIdx + pixPerLine;            // end of the line, clipped to the image width
            // Clips at the right screen edge. For example, with frameWidth 100, rectLeft 90 and
            // rectWidth 20, only 10 pixels are written.
            if (destIdxIncr > (y + rectTop + 1) * frameWidth) { destIdxIncr = (y + rectTop + 1) * frameWidth; } 
            if ( (y + rectTop) < frameHeight) {
                int j = 0; 
                while (destIdx < destIdxIncr) {               // copy line data to output image
                	byte pixel =  indexPixels[line + j++];
                    int colorIndex  = pixel & 0xFF;         // convert byte to int
                    int color = activeColorTable[colorIndex];    // get color from table
                    // Entries that are 0 leave the underlying pixel showing; readLocalFlags zeroes
                    // the transparent entry so that transparency works this way.
                    if (color != 0) { dest[destIdx] = color; } // set pixel & skip transparent
                    destIdx++;
                }
            }
            y += inc;
        }
    }
    
    @Override
    protected void onFrameComplete(){
    		// Dropping the LZW buffers is harmless because readLocalColorTable reallocates any
    		// that are null.
    		prefix = null;
    		suffix = null;
    		pixelStack = null;
    		indexPixels = null;
    }

    // LZW-decodes the image data of the current frame into indexPixels
    @Override
    protected void readLocalColorTable() {
        // Only the size is checked; offsets outside the screen are handled by composeFrame
        // skipping or clipping rows.
        if (!frameFitsScreen()) { status = 1; return; }
        int npix = rectWidth * rectHeight;
       
        if (indexPixels == null || indexPixels.length < npix) { indexPixels = new byte[npix]; }   // allocate new pixel array
        if (prefix == null)                                   { prefix = new short[4096]; }
        if (suffix == null)                                   { suffix = new byte[4096]; }
        if (pixelStack == null)                               { pixelStack = new byte[4097]; }

        int dataSize = readByte();
        // For example, dataSize 8 gives clear 256, end-of-information 257, first free code 258,
        // and 9-bit codes with mask 511.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int old = -1;
        int codeMask = (1 << (dataSize + 1)) - 1;
        int codeSize = dataSize + 1;
        
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0; 
            suffix[code] = (byte) code;
        }

        int first = 0;
        int chunkBytesLeft = 0;
        int chunkBytesCopied = 0;
        int bitsInPreviousBytes = 0;
        int bitBuffer = 0;

        int top = 0;
        int i = 0;
        while (i < npix) {

            if (top == 0) {
                // Codes are packed least-significant bit first, so each new byte is added above
                // the bits already buffered, one byte per pass.
                if (bitsInPreviousBytes < codeSize) {
                    if (chunkBytesLeft == 0) {
                        chunkBytesLeft = readBlockSize();
                        // A zero-length sub-block or a read failure ends decoding; undecoded
                        // pixels are zeroed below.
                        if (chunkBytesLeft <= 0 ) { break; }
                        chunkBytesCopied = 0;
                    }
                    byte currentByte = chunkBuffer[chunkBytesCopied];
                    bitBuffer += (currentByte & 0xFF) << bitsInPreviousBytes;
                    bitsInPreviousBytes += 8;
                    chunkBytesCopied++;
                    chunkBytesLeft--;
                    continue;
                }
                
                int code = bitBuffer & codeMask;
                bitBuffer >>= codeSize;
                bitsInPreviousBytes -= codeSize;
                
                // A code past the next free slot cannot be decoded, so it ends the frame like
                // end-of-information does.
                if (code > available || code == endOfInformation) { break; }
                // A clear code resets the code width and the free slot; the entries below clear
                // never change, so they are not refilled.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    old = -1;
                    continue;
                }
                
                // The first code after a clear is a single literal and adds no dictionary entry.
                if (old == -1) {
                    pixelStack[top++] = suffix[code];
                    old = code;
                    first = code;
                    continue;
                }

                // Handle off-by-one edge case in which the
                // next code might not be in the dictionary yet
                int in = code;
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    in = old;
                }
                
                // Walks the prefix chain, pushing suffixes until it reaches a root code; the
                // root's byte becomes first.
                while (in > clear) {
                    pixelStack[top++] = suffix[in];
                    in = prefix[in];
                }
                
                first = suffix[in] & 0xFF;
                // The dictionary is full at 4096 entries, so decoding stops here.
                if (available >= 4096) { break; }
                
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) old;
                suffix[available] = (byte) first;                
                available++;
                
                // The code width grows once the next free code needs another bit. For example,
                // when available reaches 512 with mask 511, codeSize becomes 10 and the mask
                // becomes 1023; it never passes 12 bits.
                if (   ((available & codeMask) == 0)
                    && (available < 4096))  {
                     codeSize++;
                    codeMask += available;
                }
                old = code;
            }
            
            // Each outer iteration emits exactly one pixel; the inner part above runs only when
            // the stack is empty.
            top--; // pop a pixel off the pixel stack into the index array
            
            indexPixels[i++] = pixelStack[top];
        }

        // clear the pixels that were not decoded
        for (int counter = i; counter < npix; counter++) {
            indexPixels[counter] = 0;
        }
    }

    
    @Override
    protected void resetDecoder() {
    		 status         = 0;    // reset status
    		 // Clears the frame list, the count and the color tables so a new stream does not mix
    		 // with earlier frames.
    		 frames          = new ArrayList<>();                // create new list
    		 frameCount     = 0;
    		 globalColorTable      = null;
    		 localColorTable       = null;
    		 prevPixels          = null;
    }
    
    
    @Override
    protected int readBlockSize(){
    		// Reads one sub-block into chunkBuffer and returns how many bytes arrived. A stream
    		// that ends early sets status to 1, and a size of 0 returns 0, which marks the end of
    		// the block sequence.
    		chunkSize = readByte();
        // Read the GIF block from the input stream.
        int bytesRead = 0;
        if (chunkSize > 0) {       	
            try {
                while (bytesRead < chunkSize) {
                    int nr = input.read(chunkBuffer, bytesRead, chunkSize - bytesRead);
                    if (nr == -1) { break; }
                    bytesRead += nr;
            } 
            } catch (IOException e) { }
            if (bytesRead < chunkSize) {
                status = 1;
	    	}
    	}
    	return bytesRead;
    }
    
    // Graphic Control Extension
    @Override
    protected void readGraphicControl() {
        readByte();                            // block size
        int packed = readByte();               // packed fields
        // Disposal sits in bits 2–4 of the packed byte. Transparency is bit 0.
        disposalMethod = (packed & 0x1c) >> 2; // disposal method
        if (disposalMethod == 0) {
            disposalMethod = 1;     // elect to keep old image if discretionary
        }
        hasTransparency = (packed & 1) != 0;
        // The stored delay is in hundredths of a second; multiplying by 10 gives milliseconds, so
        // 5 becomes 50.
        delay = readShort() *10;      // delay x 1/100 sec
        transparentIndex = readByte();         // transparent color index
        readByte();                            // block terminator
    }

    @Override
    protected void readNextFrame() {
    	readByte();                                          // block size
        // Reads a two-byte value for the current frame between a size byte and a terminator.
        currentFrame.setNextFrame(readShort());
    	readByte();                                          // block terminator
    }

    @Override
    protected void readHeader(){
    	super.readHeader();
    	readImageDescriptor();
        if (hasGlobalColorTable && !hasError()) {    	// read global color table
            globalColorTable = readColorTable(globalColorTableSize);
            // The background color is looked up only after the table loaded without error, because
            // the table is null on failure.
            if (!hasError()) { bgColor = globalColorTable[backgroundIndex]; }   // background color
        } 
    }
    
    @Override
    protected void initFrameState(){
        rectLeft       = readShort();  rectTop          = readShort();             // image position: RectLeft, RectTop
        rectWidth      = readShort();  rectHeight       = readShort();             // image size: RectWidth, RectHeight
         
        int packed     = readByte();     // packed fields
        
        hasLocalColorTable  = (packed & 0x80) != 0;        // 1 - local color table flag
        interlaced          = (packed & 0x40) != 0;        // 2 - interlace flag
        
        // Same 2 << n sizing as the global table; this is used only if the local-table flag is
        // set.
        localColorTableSize   = 2 << (packed & 7); 

        if (!frameFitsScreen()) { status = 1; }
    }

    private boolean frameFitsScreen() {
        return rectWidth >= 0 && rectHeight >= 0
            && rectWidth <= frameWidth && rectHeight <= frameHeight;
    }

    
    // each block entry is 11 bytes long
    @Override
    protected void readCommentBlock() {
    	// Each entry is four shorts, a byte and a short, 11 bytes in all. A size byte of 33, for
    	// example, gives three FrameInfo entries.
    	int size = readByte()/ 11;    
    	for(int i=0; i < size; i ++) {
    		FrameInfo frameBlock = new FrameInfo(readShort(), readShort(), readShort(), readShort(), readByte(), readShort());
    		currentFrame.addBlock(frameBlock);
    	}
    	// Consumes the byte after the entries.
    	readByte();
    }
    
    @Override
    protected void readLoopCount() {
    	// Reads sub-blocks until the terminator. A sub-block starting with 1 carries a
    	// little-endian loop count; for example, bytes 1, 0x10, 0x00 give 16.
    	do {
    		readBlockSize();
    		if (chunkBuffer[0] == 1) {
    			loopCount = ((chunkBuffer[1] & 0xff) | ((chunkBuffer[2] & 0xff)<<8)); 
    		}
    	}	
        while ((chunkSize > 0) && !hasError());
    }
    
    @Override
    protected String readAppId() {
    	String id = "";
        // Builds the identifier from the first 11 bytes of the last sub-block read, one char per
        // byte.
        for (int i = 0; i < 11; i++) { id += (char) chunkBuffer[i]; } // App Identifier (8 bytes) // App Authentication Code (3 bytes)
                
        return id;
    }
    
    @Override
    protected void finishFrame() {
    	// Saves this frame's disposal, clipped rectangle and pixels for the next composeFrame.
    	// Then it clears the per-frame settings so the next frame starts from defaults when it has
    	// no graphic control block.
    	lastDisposal = disposalMethod;
    	frameRect = new Rect(Math.min(rectLeft, frameWidth), Math.min(rectTop, frameHeight),
    	                     Math.min(rectLeft + rectWidth, frameWidth), Math.min(rectTop + rectHeight, frameHeight));
    	prevPixels = pixels;
    	bgIndex = bgColor;
        disposalMethod = 0; 
        hasTransparency = false;
        delay = 0; 
        localColorTable = null;
    }

    @Override
    protected void readFrameData(int lastBgColor) {
    	if (hasTransparency) {
    		// Writes the given color back into the transparent slot, undoing the zeroing done by
    		// readLocalFlags.
    		activeColorTable[transparentIndex] = lastBgColor; 
        }
    }

    @Override
    protected void readFrameDescriptor() {
        if (hasLocalColorTable) {
            // A local table replaces the global one only for this frame; finishFrame clears
            // localColorTable afterwards.
            activeColorTable = localColorTable = readColorTable(localColorTableSize);  // read table
        } 
        else {
        	activeColorTable = globalColorTable;                                        // make global table active
            // When the background index is also the transparent index, the background is treated
            // as transparent (0).
            if (backgroundIndex == transparentIndex) { bgColor = 0; }
        }
        if (activeColorTable == null) {
            status = 1;
        }
    }

    @Override
    protected void prepareFrame(){
    	// Each frame gets a new array, so prevPixels keeps the older frame unchanged while this
    	// one is composed.
    	pixels = new int[frameWidth * frameHeight]; // create new image
    	currentFrame.setDelay(delay);
    	currentFrame.setPixels(pixels);
    	currentFrame.setWidth(frameWidth);
    	currentFrame.setHeight(frameHeight);
    	composeFrame();    
    	Bitmap bitmap =  Bitmap.createBitmap(currentFrame.getPixels(), currentFrame.getWidth(), currentFrame.getHeight(), Bitmap.Config.RGB_565);
       currentFrame.setBitmap(bitmap);
    }
    
    @Override
    protected int readLocalFlags(){
    	int lastBgColor = 0;
        if (hasTransparency) {
            // Saves the transparent slot's real color and zeroes it so composeFrame skips those
            // pixels; the returned value is what readFrameData writes back.
            lastBgColor = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0;	  // set transparent color if specified
        }
        return lastBgColor;
    }
    
    @Override
    protected void skipBlock(){
    	// Reads and discards sub-blocks until the zero-size terminator or an error.
    	do {readBlockSize(); }
        while ((chunkSize > 0) && !hasError());
    }
    
    public int [] getFramePixels(int n) {
        // Returns null for any index outside 0 to frameCount - 1.
        if (n >= 0 && n < frameCount) { return ((GifFrame) frames.get(n)).getPixels(); }
        return null;
    }


}

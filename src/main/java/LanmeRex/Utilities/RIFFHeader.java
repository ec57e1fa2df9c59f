package LanmeRex.Utilities;

/**
 * Serialises a byte array of a RIFF header
 */
public class RIFFHeader {
    public static final int ADPCM_RIFF = 0x7afd;
    public static final int ULAW_RIFF = 0x0007;
    public static final int RIFF_SIZE = 58;
    
    public static enum TSWavType {TSWavType_ULAW, TSWavType_ADPCM};
    private int size;
    private TSWavType type;
    
    public RIFFHeader(int size, TSWavType type){
        this.size = size;
        this.type = type;
    }
    public byte[] serialise() throws Exception{
	byte[] header = new byte[RIFF_SIZE];
        // The RIFF chunk length covers the 50 header bytes after the first 8 plus the audio data,
        // so 1000 data bytes give 1050.
        int size1 = size + 50;
	header[0] = 0x52;  //RIFF
	header[1] = 0x49;
	header[2] = 0x46;
	header[3] = 0x46;
	//riff chunk length 4 bytes
	header[4] = (byte)(size1 & 0xff);
	header[5] = (byte)((size1>>8) & 0xff);
	header[6] = (byte)((size1>>16) & 0xff);
	header[7] = (byte)((size1>>24) & 0xff);
	header[8] = 0x57; //WAVE
	header[9] = 0x41;
	header[10] = 0x56;
	header[11] = 0x45;
	header[12] = 0x66;  //fmt
	header[13] = 0x6D;
	header[14] = 0x74;
	header[15] = 0x20;
	header[16] = 18; //fmt chunk length //4 bytes
	header[17] = 0;
	header[18] = 0;
	header[19] = 0;
        // Offsets 20-21 hold the format tag, 28-31 the byte rate, 32-33 the block align and 34-35
        // the bits per sample.
        switch(type){
            case TSWavType_ULAW:
		header[20] = ULAW_RIFF; // //uLaw 2 bytes
		header[21] = ULAW_RIFF >> 8;
                // 64 + 31*256 = 8000 bytes per second, one byte for each sample at 8 kHz.
                header[28] = 64; // //4 bytes byte rate 8000
		header[29] = 31;
		header[30] = 0;
		header[31] = 0;
                header[32] = 1; //block align //2 bytes
		header[33] = 0;
                header[34] = 8; //8 bits per sample //2 bytes
		header[35] = 0;
                break;
            case TSWavType_ADPCM:
		header[20] = (byte)ADPCM_RIFF; // //Adpcm 2 bytes
		header[21] = (byte)(ADPCM_RIFF >> 8);
                // Byte rate 4000
		header[28] = (byte)(4000 & 0xff);
		header[29] = (byte)((4000 >> 8) & 0xff);
		header[30] = 0;
		header[31] = 0;
                // block align 0 //2 bytes
		header[32] = 0;
		header[33] = 0;
                header[34] = 0x004; // bits per sample //2 bytes
		header[35] = 0;
                break;
            default:
                throw new Exception("Invalid type");
        }
	header[22] = 1; //1 channel //2 bytes
	header[23] = 0;
	// Same encoding as the uLaw byte rate: 64 + 31*256 = 8000 samples per second.
	header[24] = 64; // //4 bytes sample rate 8000
	header[25] = 31;
	header[26] = 0;
	header[27] = 0;
	header[36] = 0; // //extraparamsize //2 bytes
	header[37] = 0;
	//start of new fact chunk
	header[38] = 0x66;  //fact
	header[39] = 0x61;
	header[40] = 0x63;
	header[41] = 0x74;
	header[42] = 4; // length of fact chunk //4 bytes
	header[43] = 0;
	header[44] = 0;
	header[45] = 0;
	
	//sample length
	header[46] = (byte)(size & 0xff);
	header[47] = (byte)((size>>8) & 0xff);
	header[48] = (byte)((size>>16) & 0xff);
	header[49] = (byte)((size>>24) & 0xff);
	//start of data chunk
	header[50] = 0x64; //data
	header[51] = 0x61;
	header[52] = 0x74;
	header[53] = 0x61;
	//data chunk length
	header[54] = (byte)(size & 0xff);
	header[55] = (byte)((size>>8) & 0xff);
	header[56] = (byte)((size>>16) & 0xff);
	header[57] = (byte)((size>>24) & 0xff);

	return header;
    }
}

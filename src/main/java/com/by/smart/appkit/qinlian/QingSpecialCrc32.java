/*
 * Computes 32-bit CRCs over the first length bytes of an array for six parameter sets. All six use
 * polynomial 0x04C11DB7 and differ in initial value, output XOR and bit reflection. Each wrapper
 * method passes one Crc32Param to CRC32_poly, which runs an LSB-first shift loop and then applies
 * the output settings. CRC32_IEEE_init first overwrites the init of its own parameter set, and
 * that value stays on the instance until the next such call.
 */
package com.by.smart.appkit.qinlian;

public class QingSpecialCrc32 {

    /*
     * width:32位
     * init:0xffffffff
     * poly:0x4c11db7
     * refin:true
     * refout:true
     * out_xor(xorout):0xffffffff
     * */
    private Crc32Param IEEE_init_POLY = new Crc32Param(0x4c11db7, 0xffffffff, 0xffffffff, true, true);
    /**
     * Same settings as IEEE_init_POLY, but nothing writes to it, so CRC32_IEEE always starts from
     * 0xffffffff.
     */
    private Crc32Param IEEE_POLY = new Crc32Param(0x4c11db7, 0xffffffff, 0xffffffff, true, true);

    /*
     * width:32位
     * init:0xffffffff
     * poly:0x4c11db7
     * refin:false
     * refout:false
     * out_xor(xorout):0xffffffff
     * */
    private Crc32Param BZIP2_POLY = new Crc32Param(0x04c11db7, 0xffffffff, 0xffffffff, false, false);

    /*
     * width:32位
     * init:0xffffffff
     * poly:0x4c11db7
     * refin:false
     * refout:false
     * out_xor(xorout):0x0
     * */
    private Crc32Param MPEG2_POLY = new Crc32Param(0x04c11db7, 0xffffffff, 0x0, false, false);

    /*
     * width:32位
     * init:0x0
     * poly:0x4c11db7
     * refin:false
     * refout:false
     * out_xor(xorout):0xffffffff
     * */
    private Crc32Param POSIX_POLY = new Crc32Param(0x04c11db7, 0x0, 0xffffffff, false, false);

    /*
     * width:32位
     * init:0xffffffff
     * poly:0x4c11db7
     * refin:true
     * refout:true
     * out_xor(xorout):0x0
     * */
    private Crc32Param JAMCRC_POLY = new Crc32Param(0x04c11db7, 0xffffffff, 0x0, true, true);

    QingSpecialCrc32() {}

    int CRC32_BZIP2(byte data[],int length){
        return CRC32_poly(data,length,BZIP2_POLY);
    }

    int CRC32_IEEE(byte data[],int length){
        return CRC32_poly(data,length,IEEE_POLY);
    }
    
    /**
     * The caller's init replaces the stored one, and CRC32_poly then bit-reverses it like any
     * other init.
     */
    int CRC32_IEEE_init(byte data[],int length, int init){
        Crc32Param.writeInit(IEEE_init_POLY,init);
        return CRC32_poly(data,length,IEEE_init_POLY);
    }

    int CRC32_JAMCRC(byte data[],int length){
        return CRC32_poly(data,length,JAMCRC_POLY);
    }

    int CRC32_PEG2(byte data[],int length){
        return CRC32_poly(data,length,MPEG2_POLY);
    }

    int CRC32_POSIX(byte data[],int length){
        return CRC32_poly(data,length,POSIX_POLY);
    }
    
    /**
     * length must not exceed data.length, or indexing throws. A length of 0 skips the loop and
     * returns only the processed init; for example, IEEE gives 0xffffffff ^ 0xffffffff = 0.
     */
    int CRC32_poly(byte data[],int length,Crc32Param param){
        int crc=Crc32Param.readInit(param);    //crc的初始化
        int poly=Crc32Param.readPoly(param);   //poly
        int tmp=0, i, j;

        // The register runs reflected, so init and poly are bit-reversed: 0x04C11DB7 becomes
        // 0xEDB88320, while inits 0xffffffff and 0 stay the same.
        crc=invertion_32bits(crc);
        poly=invertion_32bits(poly);

        for ( j=0; j < length; j++){
            tmp=data[j] & 0xFF;
            // When in_vert is false, the byte's eight bits are reversed into the low byte, for
            // example 0x01 -> 0x80000000 -> 0x80, so the LSB-first loop consumes the byte MSB
            // first.
            if (!Crc32Param.readInVert(param)) tmp=invertion_32bits(tmp)>>>24;   //输入是原码还是反码
            crc = tmp ^ crc;
            // Eight right shifts, XORing in the reflected poly whenever the bit shifted out is 1;
            // the 0x7fffffff mask makes the arithmetic shift act as a logical one, so the sign bit
            // is never copied back in.
            for (i = 0; i < 8; i++) crc = ((crc&1) != 0 ? poly : 0 )^(crc >> 1&0x7fffffff);
        }

        // For non-reflected output, the register is reversed back to normal bit order before the
        // output XOR.
        if (!Crc32Param.readOutVert(param)) crc=invertion_32bits(crc);
        crc=crc ^ Crc32Param.readOutXor(param);
        return crc;
    }

    //反转32位
    int invertion_32bits(int data){
        // Bit i of data moves to bit 31-i, for example 0x00000001 -> 0x80000000; applying it twice
        // returns the input.
        int ret=0;
        for (int i = 0; i < 32; i++) {
            if ((1<<i & data) != 0){
                ret |= 1<<(31-i);
            }
        }
        return ret;
    }

    static class Crc32Param {
        private int poly;
        private int init;
        private int out_xor;
        private boolean in_vert;
        private boolean out_vert;

        Crc32Param(int poly, int init, int out_xor, boolean in_vert, boolean out_vert) {
            this.poly = poly;
            this.init = init;
            this.out_xor = out_xor;
            this.in_vert = in_vert;
            this.out_vert = out_vert;
        }

        public int getInit() {
            return init;
        }

        public int getOut_xor() {
            return out_xor;
        }

        public int getPoly() {
            return poly;
        }

        public boolean isIn_vert() {
            return in_vert;
        }

        public boolean isOut_vert() {
            return out_vert;
        }

        public void setIn_vert(boolean in_vert) {
            this.in_vert = in_vert;
        }

        public void setInit(int init) {
            this.init = init;
        }

        public void setOut_vert(boolean out_vert) {
            this.out_vert = out_vert;
        }

        public void setOut_xor(int out_xor) {
            this.out_xor = out_xor;
        }

        public void setPoly(int poly) {
            this.poly = poly;
        }

        static int readPoly(Crc32Param param) {
            return param.poly;
        }

        static int readInit(Crc32Param param) {
            return param.init;
        }

        static int readOutXor(Crc32Param param) {
            return param.out_xor;
        }

        static boolean readInVert(Crc32Param param) {
            return param.in_vert;
        }

        static boolean readOutVert(Crc32Param param) {
            return param.out_vert;
        }

        static void writeInit(Crc32Param param, int data) {
            param.init = data;
        }

    }
}

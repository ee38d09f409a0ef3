/*
 * Builds a 256-color palette for a byte array of three-channel pixels by training 256 neurons,
 * then maps colors to palette indices. learn samples pixels along a fixed stride. For each sample,
 * findBestNeuron picks a winner and favors neurons that seldom win. updateWinner and
 * updateNeighbours then pull the winner and nearby neurons toward the sample, with a rate and
 * radius that shrink over time. After training, the network is sorted for lookup, getPalette emits
 * the colors, and searchIndex finds the closest entry for a pixel.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

/**
 * 使用NeuQuant算法的色彩量化类,完成像素到调色板的映射
 *
 */
class ColorQuantizer {
    /**
     * Interleaved three-byte pixels; learn reads bytes pix, pix+1 and pix+2 as b, g and r.
     */
    protected byte[] pixels;
    /**
     * learn uses this as a byte length, not a pixel count: the sample count is pixelCount / (3 *
     * sampleFactor), and the read position wraps at pixelCount.
     */
    protected int pixelCount;
    protected int sampleFactor;

    /**
     * 256 neurons of four ints each. The first three are color channels, kept ×16 during learning.
     * After unbiasNetwork, the fourth holds the neuron's position from before buildIndex sorted
     * the array.
     */
    protected int[][] network;
    /**
     * For each second-channel value 0..255, the sorted position where searchIndex starts its scan;
     * buildIndex fills it.
     */
    protected int[] netIndex = new int[256];
    /**
     * Per-neuron bias and win frequency. findBestNeuron decays freq, moves the decayed amount into
     * bias, and penalizes each winner.
     */
    protected int[] bias = new int[256];
    protected int[] freq = new int[256];
    /**
     * Falloff weights for neighbours at distance 0..31, scaled so that 2^18 moves a neighbour all
     * the way to the sample.
     */
    protected int[] radPower = new int[32];

    /**
     * Divisor of the learning-rate decay; learn sets it to 30 + (sampleFactor - 1) / 3, e.g. 33
     * for sampleFactor 10.
     */
    protected int alphadec;


    /**
     * 构造函数，用于构建调色器
     *
     * @param pixels      像素
     * @param pixelCount  像素个数
     * @param sampleFactor 采样因子，值越大采样越稀疏，速度越快。
     */
    public ColorQuantizer(byte[] pixels, int pixelCount, int sampleFactor) {
        this.pixels = pixels;
        this.pixelCount = pixelCount;
        this.sampleFactor = sampleFactor;

        network = new int[256][];

        for (int i = 0; i < 256; i++) {
            network[i] = new int[4];
            int[] p = network[i];
            // (i << 12) / 256 equals i * 16, so neuron i starts as gray level i in the same ×16
            // scale learn uses; neuron 255 starts at 4080.
            p[0] = p[1] = p[2] = (i << 12) / 256;
            freq[i] = 256;
            bias[i] = 0;
        }
    }

    /**
     * 按半径内的衰减系数，将获胜神经元两侧的邻居向给定颜色移动
     */
    protected void updateNeighbours(int radius, int index, int b, int g, int r) {
        // Clamps to one past each end, so the loops below reach neurons 0 and 255 but never index
        // outside the array. The bounds are exclusive: radius 3 at index 10 touches 11 and 12 and
        // 9 and 8, with weights radPower[1] and radPower[2].
        int lower = index - radius;
        if (lower < -1) {
            lower = -1;
        }
        int upper = index + radius;
        if (upper > 256) {
            upper = 256;
        }
        int m = 1;
        int lower1 = index - 1;
        int upper1 = index + 1;
        // Both sides use one shared weight per step, so neurons equally far from the winner move
        // by the same fraction.
        while (upper1 < upper || lower1 > lower) {
            int val = radPower[m++];
            if (upper1 < upper) {
                int[] p = network[upper1++];
                try {
                    // val / 2^18 is the fraction of the gap closed; since radPower entries are
                    // alpha times at most 256, alpha 1024 at distance 0 would move the whole way.
                    p[0] -= val * (p[0] - b) / 0x40000;
                    p[1] -= val * (p[1] - g) / 0x40000;
                    p[2] -= val * (p[2] - r) / 0x40000;
                } catch (Exception e) {
                }
            }
            if (lower1 > lower) {
                int[] p = network[lower1--];
                try {
                    p[0] -= val * (p[0] - b) / 0x40000;
                    p[1] -= val * (p[1] - g) / 0x40000;
                    p[2] -= val * (p[2] - r) / 0x40000;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 以学习率alpha将获胜神经元向给定颜色移动
     */
    protected void updateWinner(int alpha, int index, int b, int g, int r) {
        int[] p = network[index];
        // alpha / 1024 is the fraction of the gap closed. With p[0] 1600, b 1000 and alpha 512,
        // the channel becomes 1600 - 300 = 1300; alpha 1024 lands exactly on b.
        p[0] -= alpha * (p[0] - b) / (1 * (1 << 10));
        p[1] -= alpha * (p[1] - g) / (1 * (1 << 10));
        p[2] -= alpha * (p[2] - r) / (1 * (1 << 10));
    }




    /**
     * 获取调色板，调色板为连续的RGB值
     *
     * @return 颜色表
     */
    public byte[] getPalette() {
        // Requires unbiasNetwork and buildIndex first: column 3 must hold each neuron's old
        // position, and the channels must be back in 0..255 before the byte cast.
        byte[] palette = new byte[768];
        int[] index = new int[256];
        for (int i = 0; i < 256; i++) {
            // Inverts the sort: index[k] is where the neuron that was number k now sits, so
            // palette entry k is the color searchIndex reports as k.
            index[network[i][3]] = i;
        }
        for (int i = 0, pos = 0; i < 256; i++) {
            int j = index[i];
            int[] p = network[j];
            // Channels are written in the order the input bytes were read, three bytes per entry,
            // 768 in all.
            palette[pos++] = (byte) p[0];
            palette[pos++] = (byte) p[1];
            palette[pos++] = (byte) p[2];
        }
        return palette;
    }

    /**
     * 查找采样后最好的颜色
     *
     * @param b 待处理像素的B值
     * @param g 待处理像素的G值
     * @param r 待处理像素的R值
     * @return 最优颜色的索引
     */
    protected int findBestNeuron(int b, int g, int r) {
        int bestd, bestbiasd, dist, biasdist, i, betafreq;
        // ~(1 << 31) is Integer.MAX_VALUE, so the first neuron always replaces it.
        bestd = ~(1 << 31);
        bestbiasd = bestd;
        int bestpos = -1;
        int bestbiaspos = bestpos;
        int[] p;
        for (i = 0; i < 256; i++) {
            p = network[i];
            // Distance is the sum of absolute channel differences, in the ×16 scale.
            dist = p[0] - b;
            if (dist < 0) {
                dist = -dist;
            }
            biasdist = p[1] - g;
            if (biasdist < 0) {
                biasdist = -biasdist;
            }
            dist += biasdist;
            biasdist = p[2] - r;
            if (biasdist < 0) {
                biasdist = -biasdist;
            }
            dist += biasdist;
            if (dist < bestd) {
                bestd = dist;
                bestpos = i;
            }
            // bias >> 12 lowers the distance of neurons that win rarely; one win subtracts 1 <<
            // 16, which adds 16 to that neuron's biased distance.
            biasdist = dist - (bias[i] >> 12);
            if (biasdist < bestbiasd) {
                bestbiasd = biasdist;
                bestbiaspos = i;
            }
            // Every neuron's freq shrinks by 1/1024, and that amount moves into bias. At the
            // starting freq of 256, freq >> 10 is 0, so decay begins only once freq reaches 1024.
            betafreq = freq[i] >> 10;
            freq[i] -= betafreq;
            bias[i] += betafreq << 10;
        }
        // The plain nearest neuron gets the frequency boost and bias penalty, not the returned
        // one.
        freq[bestpos] += 64;
        bias[bestpos] -= 1 << 16;
        // Returning the biased winner lets neurons that rarely come nearest still learn.
        return bestbiaspos;
    }

    /**
     * 构建颜色索引
     */
    public void buildIndex() {
        int i, j, smallpos, smallval;
        int[] p, q;
        int previouscol = 0, startpos = 0;
        // Selection sort by the second channel. Swapping all four columns keeps each neuron's
        // column-3 tag with its color. Values must already be in 0..255, since they index
        // netIndex.
        for (i = 0; i < 256; i++) {
            p = network[i];
            smallpos = i;
            smallval = p[1];
            for (j = i + 1; j < 256; j++) {
                q = network[j];
                if (q[1] < smallval) {
                    smallpos = j;
                    smallval = q[1];
                }
            }
            q = network[smallpos];
            if (i != smallpos) {
                j = q[0];
                q[0] = p[0];
                p[0] = j;
                j = q[1];
                q[1] = p[1];
                p[1] = j;
                j = q[2];
                q[2] = p[2];
                p[2] = j;
                j = q[3];
                q[3] = p[3];
                p[3] = j;
            }
            // Each new value closes the run of the previous one: netIndex for that value becomes
            // the midpoint of its run, and skipped values point at i. Example: values 5, 5, 5 at
            // positions 0..2 and then 9 at 3 give netIndex[0..4] = 0, netIndex[5] = 1 and
            // netIndex[6..8] = 3.
            if (smallval != previouscol) {
                netIndex[previouscol] = (startpos + i) >> 1;
                for (j = previouscol + 1; j < smallval; j++) {
                    netIndex[j] = i;
                }
                previouscol = smallval;
                startpos = i;
            }
        }
        // Closes the last run and sends every higher value to position 255.
        netIndex[previouscol] = (startpos + 255) >> 1;
        for (j = previouscol + 1; j < 256; j++) {
            netIndex[j] = 255;
        }
    }

    /**
     * 训练网络：逐个处理采样像素，调整获胜神经元及其邻居。
     */
    public void learn() {
        int i, j, b, g, r, radius, rad, alpha, step, delta, samplepixels;

        // Small inputs are read one byte triple after another, with no subsampling.
        if (pixelCount < 1509) {
            sampleFactor = 1;
        }
        alphadec = 30 + ((sampleFactor - 1) / 3);
        byte[] p = pixels;
        int pix = 0;
        samplepixels = pixelCount / (3 * sampleFactor);
        // delta makes the rate and radius shrink about 100 times over the run; it is forced to at
        // least 1 below.
        delta = samplepixels / 100;
        // Initial falloff: radPower[i] = 1024 * ((1024 - i*i) * 256 / 1024). This is the later
        // formula with alpha 1024 and rad 32, e.g. radPower[0] = 262144.
        for (i = 0; i < 32; i++) {
            j = i * i;
            radPower[i] = 1024 * ((1024 - j) * 256 / 1024);
        }
        if (pixelCount < 1509) {
            step = 3;
        } else if ((pixelCount % 499) != 0) {
            step = 3 * 499;
        } else if ((pixelCount % 491) != 0) {
            step = 3 * 491;
        } else if ((pixelCount % 487) != 0) {
            step = 3 * 487;
        } else {
            step = 1509;
        }
        i = 0;
        alpha = 1024;
        // 半径以64倍精度保存，rad为实际半径
        radius = 2048;
        rad = 32;
        while (i < samplepixels) {
            // << 4 puts bytes into the network's ×16 scale: 255 becomes 4080.
            b = (p[pix + 0] & 0xff) << 4;
            g = (p[pix + 1] & 0xff) << 4;
            r = (p[pix + 2] & 0xff) << 4;
            j = findBestNeuron(b, g, r);
            updateWinner(alpha, j, b, g, r);
            // Once rad drops to 0, only the winner moves.
            if (rad != 0) {
                updateNeighbours(rad, j, b, g, r);
            }
            pix += step;
            if (pix >= pixelCount) {
                pix -= pixelCount;
            }
            i++;
            if (delta == 0) {
                delta = 1;
            }
            // Example with alphadec 30: alpha 1024 becomes 1024 - 34 = 990 and radius 2048 becomes
            // 1980, so rad = 1980 >> 6 = 30.
            if (i % delta == 0) {
                alpha -= alpha / alphadec;
                radius -= radius / 30;
                rad = radius >> 6;
                if (rad <= 1) {
                    rad = 0;
                }
                // Only weights below the new rad are rebuilt; updateNeighbours never reads past
                // index rad - 1.
                for (j = 0; j < rad; j++) {
                    radPower[j] = alpha * (((rad * rad - j * j) * 256) / (rad * rad));
                }
            }
        }
    }

    /**
     * 搜索调色板摘要并返回色彩索引。
     *
     * @param b 像素B值
     * @param g 像素G值
     * @param r 像素R值
     * @return 索引
     */
    public int searchIndex(int b, int g, int r) {
        // Requires quantize to have run. The scan starts at netIndex[g], so g must be 0..255, and
        // the result is column 3, the original neuron number that matches the palette order.
        int a, dist;
        int[] p;
        // 1000 exceeds the largest possible distance of 3 * 255 = 765. The first neuron examined,
        // at netIndex[g], therefore always becomes best.
        int bestd = 1000;
        int best = -1;
        // Scans outward both ways through the neurons sorted by the second channel. A side stops
        // once that channel's gap alone is at least bestd, since every neuron further out is at
        // least as far.
        int i = netIndex[g];
        int j = i - 1;
        while ((i < 256) || (j >= 0)) {
            if (i < 256) {
                p = network[i];
                dist = p[1] - g;
                if (dist >= bestd) {
                    i = 256;
                } else {
                    i++;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    a = p[0] - b;
                    if (a < 0) {
                        a = -a;
                    }
                    dist += a;
                    // The third channel is added only while the first two alone still beat bestd.
                    if (dist < bestd) {
                        a = p[2] - r;
                        if (a < 0) {
                            a = -a;
                        }
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                p = network[j];
                dist = g - p[1];
                if (dist >= bestd) {
                    j = -1;
                } else {
                    j--;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    a = p[0] - b;
                    if (a < 0) {
                        a = -a;
                    }
                    dist += a;
                    if (dist < bestd) {
                        a = p[2] - r;
                        if (a < 0) {
                            a = -a;
                        }
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return (best);
    }

    /**
     * 色彩量化
     *
     * @return 调色板
     */
    public byte[] quantize() {
        // Learning
        learn();
        // Unbiasing network
        unbiasNetwork();
        // Building index
        buildIndex();
        // The order matters. learn trains in ×16 scale, and unbiasNetwork brings channels to
        // 0..255 and tags positions. buildIndex needs those 0..255 values to index netIndex, and
        // getPalette needs the tags.
        return getPalette();
    }

    /**
     * 去除网络颜色的精度位，并记录每个神经元的原始索引
     */
    public void unbiasNetwork() {
        // Dropping the 4 fractional bits maps 4080 back to 255; column 3 records i before
        // buildIndex reorders the array.
        for (int i = 0; i < 256; i++) {
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i;
        }
    }

}

/*
 * Interface for a box that is both a Box and a ContainerBox, so it can hold child boxes and also
 * carries a data reference index. Most members restate inherited ones; parse reads the content
 * that follows a header from a DataSource, and getBox writes the box to a channel.
 */
package com.coremedia.iso.boxes.sampleentry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.List;

import unnamed.Box;
import unnamed.BoxParser;
import unnamed.ContainerBox;
import unnamed.DataSource;

public interface SampleEntry extends Box, ContainerBox {

    int getDataReferenceIndex();

    void setDataReferenceIndex(int dataReferenceIndex);

    @Override
    String getType();

    long getOffset();

    @Override
    long getSize();

    @Override
    void parse(DataSource dataSource, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException;

    @Override
    void getBox(WritableByteChannel writableByteChannel) throws IOException;

    @Override
    void setParent(ContainerBox parent);

    @Override
    ByteBuffer getByteBuffer(long start, long size);

    @Override
    ContainerBox getParent();

    @Override
    <T extends Box> List<T> getBoxes(Class<T> boxClass);

    @Override
    List<Box> getBoxes();

    void setBoxes(List<Box> boxes);

    @Override
    <T extends Box> List<T> getBoxes(Class<T> boxClass, boolean recursive);

    @Override
    void writeContainer(WritableByteChannel dataSource) throws IOException;
}

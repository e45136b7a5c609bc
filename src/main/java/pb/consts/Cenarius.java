package pb.consts;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Cenarius {
   private static Descriptors.FileDescriptor descriptor;
   private static final Descriptors.Descriptor internal_static_pb_consts_MomentPostType_descriptor;
   private static final GeneratedMessageV3.FieldAccessorTable internal_static_pb_consts_MomentPostType_fieldAccessorTable;
   private static final Descriptors.Descriptor internal_static_pb_consts_ObjectType_descriptor;
   private static final GeneratedMessageV3.FieldAccessorTable internal_static_pb_consts_ObjectType_fieldAccessorTable;
   private static final Descriptors.Descriptor internal_static_pb_consts_MissionTargetType_descriptor;
   private static final GeneratedMessageV3.FieldAccessorTable internal_static_pb_consts_MissionTargetType_fieldAccessorTable;

   private Cenarius() {
   }

   public static void registerAllExtensions(ExtensionRegistry registry) {
      registerAllExtensions((ExtensionRegistryLite)registry);
   }

   public static void registerAllExtensions(ExtensionRegistryLite registry) {
   }

   public static Descriptors.FileDescriptor getDescriptor() {
      return descriptor;
   }

   static {
      // Serialized file descriptor of consts/cenarius.proto
      String[] descriptorData = new String[]{"\n\u0015consts/cenarius.proto\u0012\tpb.consts\"F\n\u000eMomentPostType\"4\n\u0004Enum\u0012\u000b\n\u0007UNKNOWN\u0010\u0000\u0012\b\n\u0004TEXT\u0010\u0001\u0012\u000b\n\u0007SUMMARY\u0010\u0002\u0012\b\n\u0004LINK\u0010\u0003\"d\n\nObjectType\"V\n\u0004Enum\u0012\u000b\n\u0007UNKNOWN\u0010\u0000\u0012\n\n\u0006MOMENT\u0010\u0001\u0012\u000b\n\u0007SUMMARY\u0010\u0002\u0012\u0011\n\rGROUP_MESSAGE\u0010\u0003\u0012\u000b\n\u0007COMMENT\u0010\u0004\u0012\b\n\u0004LINK\u0010\u0005\"\u00b6\u0002\n\u0011MissionTargetType\"\u00a0\u0002\n\u0004Enum\u0012\u000b\n\u0007Unknown\u0010\u0000\u0012\t\n\u0005Login\u0010\u0001\u0012\r\n\tShareGame\u0010\u0002\u0012\f\n\bPlayGame\u0010\u0003\u0012\u0015\n\u0011PlayStandardMatch\u0010\u0004\u0012\u0011\n\rPlayRankMatch\u0010\u0005\u0012\u000e\n\nWealthFree\u0010\u0006\u0012\u0019\n\u0015WealthFreeInRankMatch\u0010\u0007\u0012\f\n\bNetAsset\u0010\b\u0012\u0017\n\u0013NetAssetInRankMatch\u0010\t\u0012\"\n\u001eTeamWithFriendAndPlayStandGame\u0010\n\u0012 \n\u001cRankGameWealthFreeSpendNYear\u0010\u000b\u0012!\n\u001dRankGameUseDiffRoleWealthFree\u0010\fB(Z&gitlab.com/acmecorp/asset-pb/go/constsb\u0006proto3"};
      Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
         public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
            Cenarius.descriptor = root;
            return null;
         }
      };
      Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
      internal_static_pb_consts_MomentPostType_descriptor = getDescriptor().getMessageTypes().get(0);
      internal_static_pb_consts_MomentPostType_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_pb_consts_MomentPostType_descriptor, new String[0]);
      internal_static_pb_consts_ObjectType_descriptor = getDescriptor().getMessageTypes().get(1);
      internal_static_pb_consts_ObjectType_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_pb_consts_ObjectType_descriptor, new String[0]);
      internal_static_pb_consts_MissionTargetType_descriptor = getDescriptor().getMessageTypes().get(2);
      internal_static_pb_consts_MissionTargetType_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_pb_consts_MissionTargetType_descriptor, new String[0]);
   }

   public static final class MissionTargetType extends GeneratedMessageV3 implements MissionTargetTypeOrBuilder {
      private static final long serialVersionUID = 0L;
      private byte memoizedIsInitialized;
      private static final MissionTargetType DEFAULT_INSTANCE = new MissionTargetType();
      private static final Parser<MissionTargetType> PARSER = new AbstractParser<MissionTargetType>() {
         public MissionTargetType parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new MissionTargetType(input, extensionRegistry);
         }
      };

      private MissionTargetType(GeneratedMessageV3.Builder<?> builder) {
         super(builder);
         this.memoizedIsInitialized = -1;
      }

      private MissionTargetType() {
         this.memoizedIsInitialized = -1;
      }

      public final UnknownFieldSet getUnknownFields() {
         return this.unknownFields;
      }

      private MissionTargetType(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         this();
         if (extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
               while(!done) {
                  try {
                     int tag = input.readTag();
                     if (tag != 0) {
                        if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                           done = true;
                        }
                        continue;
                     }

                     done = true;
                  } catch (InvalidProtocolBufferException e) {
                     throw e.setUnfinishedMessage(this);
                  } catch (IOException e) {
                     throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                  }
               }
            } finally {
               this.unknownFields = unknownFieldsBuilder.build();
               this.makeExtensionsImmutable();
            }

         }
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return Cenarius.internal_static_pb_consts_MissionTargetType_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return Cenarius.internal_static_pb_consts_MissionTargetType_fieldAccessorTable.ensureFieldAccessorsInitialized(MissionTargetType.class, Builder.class);
      }

      public final boolean isInitialized() {
         byte isInitialized = this.memoizedIsInitialized;
         if (isInitialized == 1) {
            return true;
         } else if (isInitialized == 0) {
            return false;
         } else {
            this.memoizedIsInitialized = 1;
            return true;
         }
      }

      public void writeTo(CodedOutputStream output) throws IOException {
         this.unknownFields.writeTo(output);
      }

      public int getSerializedSize() {
         int size = this.memoizedSize;
         if (size != -1) {
            return size;
         } else {
            size = 0;
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
         }
      }

      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         } else if (!(obj instanceof MissionTargetType)) {
            return super.equals(obj);
         } else {
            MissionTargetType other = (MissionTargetType)obj;
            if (!this.unknownFields.equals(other.unknownFields)) {
               return false;
            } else {
               return true;
            }
         }
      }

      public int hashCode() {
         if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
         } else {
            int hash = 779 + getDescriptor().hashCode();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
         }
      }

      public static MissionTargetType parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static MissionTargetType parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static MissionTargetType parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static MissionTargetType parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static MissionTargetType parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static MissionTargetType parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static MissionTargetType parseFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static MissionTargetType parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static MissionTargetType parseDelimitedFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static MissionTargetType parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static MissionTargetType parseFrom(CodedInputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static MissionTargetType parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Cenarius.MissionTargetType.Builder newBuilderForType() {
         return newBuilder();
      }

      public static Cenarius.MissionTargetType.Builder newBuilder() {
         return DEFAULT_INSTANCE.toBuilder();
      }

      public static Cenarius.MissionTargetType.Builder newBuilder(MissionTargetType prototype) {
         return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      public Cenarius.MissionTargetType.Builder toBuilder() {
         return this == DEFAULT_INSTANCE ? new Cenarius.MissionTargetType.Builder() : (new Cenarius.MissionTargetType.Builder()).mergeFrom(this);
      }

      protected Cenarius.MissionTargetType.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
         Cenarius.MissionTargetType.Builder builder = new Cenarius.MissionTargetType.Builder(parent);
         return builder;
      }

      public static MissionTargetType getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<MissionTargetType> parser() {
         return PARSER;
      }

      public Parser<MissionTargetType> getParserForType() {
         return PARSER;
      }

      public MissionTargetType getDefaultInstanceForType() {
         return DEFAULT_INSTANCE;
      }

      public static enum Enum implements ProtocolMessageEnum {
         Unknown(0),
         Login(1),
         ShareGame(2),
         PlayGame(3),
         PlayStandardMatch(4),
         PlayRankMatch(5),
         WealthFree(6),
         WealthFreeInRankMatch(7),
         NetAsset(8),
         NetAssetInRankMatch(9),
         TeamWithFriendAndPlayStandGame(10),
         RankGameWealthFreeSpendNYear(11),
         RankGameUseDiffRoleWealthFree(12),
         UNRECOGNIZED(-1);

         public static final int Unknown_VALUE = 0;
         public static final int Login_VALUE = 1;
         public static final int ShareGame_VALUE = 2;
         public static final int PlayGame_VALUE = 3;
         public static final int PlayStandardMatch_VALUE = 4;
         public static final int PlayRankMatch_VALUE = 5;
         public static final int WealthFree_VALUE = 6;
         public static final int WealthFreeInRankMatch_VALUE = 7;
         public static final int NetAsset_VALUE = 8;
         public static final int NetAssetInRankMatch_VALUE = 9;
         public static final int TeamWithFriendAndPlayStandGame_VALUE = 10;
         public static final int RankGameWealthFreeSpendNYear_VALUE = 11;
         public static final int RankGameUseDiffRoleWealthFree_VALUE = 12;
         private static final Internal.EnumLiteMap<Cenarius.MissionTargetType.Enum> internalValueMap = new Internal.EnumLiteMap<Cenarius.MissionTargetType.Enum>() {
            public Cenarius.MissionTargetType.Enum findValueByNumber(int number) {
               return Cenarius.MissionTargetType.Enum.forNumber(number);
            }
         };
         private static final Cenarius.MissionTargetType.Enum[] VALUES = values();
         private final int value;

         public final int getNumber() {
            if (this == UNRECOGNIZED) {
               throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            } else {
               return this.value;
            }
         }

         @Deprecated
         public static Cenarius.MissionTargetType.Enum valueOf(int value) {
            return forNumber(value);
         }

         public static Cenarius.MissionTargetType.Enum forNumber(int value) {
            switch(value) {
            case 0:
               return Unknown;
            case 1:
               return Login;
            case 2:
               return ShareGame;
            case 3:
               return PlayGame;
            case 4:
               return PlayStandardMatch;
            case 5:
               return PlayRankMatch;
            case 6:
               return WealthFree;
            case 7:
               return WealthFreeInRankMatch;
            case 8:
               return NetAsset;
            case 9:
               return NetAssetInRankMatch;
            case 10:
               return TeamWithFriendAndPlayStandGame;
            case 11:
               return RankGameWealthFreeSpendNYear;
            case 12:
               return RankGameUseDiffRoleWealthFree;
            default:
               return null;
            }
         }

         public static Internal.EnumLiteMap<Cenarius.MissionTargetType.Enum> internalGetValueMap() {
            return internalValueMap;
         }

         public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(this.ordinal());
         }

         public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
         }

         public static final Descriptors.EnumDescriptor getDescriptor() {
            return Cenarius.MissionTargetType.getDescriptor().getEnumTypes().get(0);
         }

         public static Cenarius.MissionTargetType.Enum valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
               throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            } else {
               return desc.getIndex() == -1 ? UNRECOGNIZED : VALUES[desc.getIndex()];
            }
         }

         private Enum(int value) {
            this.value = value;
         }
      }

      public static final class Builder extends GeneratedMessageV3.Builder<Cenarius.MissionTargetType.Builder> implements MissionTargetTypeOrBuilder {
         public static final Descriptors.Descriptor getDescriptor() {
            return Cenarius.internal_static_pb_consts_MissionTargetType_descriptor;
         }

         protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Cenarius.internal_static_pb_consts_MissionTargetType_fieldAccessorTable.ensureFieldAccessorsInitialized(MissionTargetType.class, Cenarius.MissionTargetType.Builder.class);
         }

         private Builder() {
            this.maybeForceBuilderInitialization();
         }

         private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
         }

         private void maybeForceBuilderInitialization() {
            boolean alwaysUse = Cenarius.MissionTargetType.alwaysUseFieldBuilders;
         }

         public Cenarius.MissionTargetType.Builder clear() {
            super.clear();
            return this;
         }

         public Descriptors.Descriptor getDescriptorForType() {
            return Cenarius.internal_static_pb_consts_MissionTargetType_descriptor;
         }

         public MissionTargetType getDefaultInstanceForType() {
            return MissionTargetType.getDefaultInstance();
         }

         public MissionTargetType build() {
            MissionTargetType result = this.buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         public MissionTargetType buildPartial() {
            MissionTargetType result = new MissionTargetType(this);
            this.onBuilt();
            return result;
         }

         public Cenarius.MissionTargetType.Builder clone() {
            return super.clone();
         }

         public Cenarius.MissionTargetType.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
         }

         public Cenarius.MissionTargetType.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
         }

         public Cenarius.MissionTargetType.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
         }

         public Cenarius.MissionTargetType.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
         }

         public Cenarius.MissionTargetType.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
         }

         public Cenarius.MissionTargetType.Builder mergeFrom(Message other) {
            if (other instanceof MissionTargetType) {
               return this.mergeFrom((MissionTargetType)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         public Cenarius.MissionTargetType.Builder mergeFrom(MissionTargetType other) {
            if (other == MissionTargetType.getDefaultInstance()) {
               return this;
            } else {
               this.mergeUnknownFields(other.unknownFields);
               this.onChanged();
               return this;
            }
         }

         public final boolean isInitialized() {
            return true;
         }

         public Cenarius.MissionTargetType.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            MissionTargetType unfinished = null;

            MissionTargetType parsed;
            try {
               parsed = Cenarius.MissionTargetType.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               unfinished = (MissionTargetType)e.getUnfinishedMessage();
               throw e.unwrapIOException();
            } finally {
               if (unfinished != null) {
                  this.mergeFrom(unfinished);
               }

            }

            if (parsed != null) {
               this.mergeFrom(parsed);
            }

            return this;
         }

         public final Cenarius.MissionTargetType.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
         }

         public final Cenarius.MissionTargetType.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
         }
      }
   }

   public interface MissionTargetTypeOrBuilder extends MessageOrBuilder {
   }

   public static final class ObjectType extends GeneratedMessageV3 implements ObjectTypeOrBuilder {
      private static final long serialVersionUID = 0L;
      private byte memoizedIsInitialized;
      private static final ObjectType DEFAULT_INSTANCE = new ObjectType();
      private static final Parser<ObjectType> PARSER = new AbstractParser<ObjectType>() {
         public ObjectType parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new ObjectType(input, extensionRegistry);
         }
      };

      private ObjectType(GeneratedMessageV3.Builder<?> builder) {
         super(builder);
         this.memoizedIsInitialized = -1;
      }

      private ObjectType() {
         this.memoizedIsInitialized = -1;
      }

      public final UnknownFieldSet getUnknownFields() {
         return this.unknownFields;
      }

      private ObjectType(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         this();
         if (extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
               while(!done) {
                  try {
                     int tag = input.readTag();
                     if (tag != 0) {
                        if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                           done = true;
                        }
                        continue;
                     }

                     done = true;
                  } catch (InvalidProtocolBufferException e) {
                     throw e.setUnfinishedMessage(this);
                  } catch (IOException e) {
                     throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                  }
               }
            } finally {
               this.unknownFields = unknownFieldsBuilder.build();
               this.makeExtensionsImmutable();
            }

         }
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return Cenarius.internal_static_pb_consts_ObjectType_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return Cenarius.internal_static_pb_consts_ObjectType_fieldAccessorTable.ensureFieldAccessorsInitialized(ObjectType.class, Builder.class);
      }

      public final boolean isInitialized() {
         byte isInitialized = this.memoizedIsInitialized;
         if (isInitialized == 1) {
            return true;
         } else if (isInitialized == 0) {
            return false;
         } else {
            this.memoizedIsInitialized = 1;
            return true;
         }
      }

      public void writeTo(CodedOutputStream output) throws IOException {
         this.unknownFields.writeTo(output);
      }

      public int getSerializedSize() {
         int size = this.memoizedSize;
         if (size != -1) {
            return size;
         } else {
            size = 0;
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
         }
      }

      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         } else if (!(obj instanceof ObjectType)) {
            return super.equals(obj);
         } else {
            ObjectType other = (ObjectType)obj;
            if (!this.unknownFields.equals(other.unknownFields)) {
               return false;
            } else {
               return true;
            }
         }
      }

      public int hashCode() {
         if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
         } else {
            int hash = 779 + getDescriptor().hashCode();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
         }
      }

      public static ObjectType parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static ObjectType parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static ObjectType parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static ObjectType parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static ObjectType parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static ObjectType parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static ObjectType parseFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static ObjectType parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static ObjectType parseDelimitedFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static ObjectType parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static ObjectType parseFrom(CodedInputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static ObjectType parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Cenarius.ObjectType.Builder newBuilderForType() {
         return newBuilder();
      }

      public static Cenarius.ObjectType.Builder newBuilder() {
         return DEFAULT_INSTANCE.toBuilder();
      }

      public static Cenarius.ObjectType.Builder newBuilder(ObjectType prototype) {
         return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      public Cenarius.ObjectType.Builder toBuilder() {
         return this == DEFAULT_INSTANCE ? new Cenarius.ObjectType.Builder() : (new Cenarius.ObjectType.Builder()).mergeFrom(this);
      }

      protected Cenarius.ObjectType.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
         Cenarius.ObjectType.Builder builder = new Cenarius.ObjectType.Builder(parent);
         return builder;
      }

      public static ObjectType getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<ObjectType> parser() {
         return PARSER;
      }

      public Parser<ObjectType> getParserForType() {
         return PARSER;
      }

      public ObjectType getDefaultInstanceForType() {
         return DEFAULT_INSTANCE;
      }

      public static enum Enum implements ProtocolMessageEnum {
         UNKNOWN(0),
         MOMENT(1),
         SUMMARY(2),
         GROUP_MESSAGE(3),
         COMMENT(4),
         LINK(5),
         UNRECOGNIZED(-1);

         public static final int UNKNOWN_VALUE = 0;
         public static final int MOMENT_VALUE = 1;
         public static final int SUMMARY_VALUE = 2;
         public static final int GROUP_MESSAGE_VALUE = 3;
         public static final int COMMENT_VALUE = 4;
         public static final int LINK_VALUE = 5;
         private static final Internal.EnumLiteMap<Cenarius.ObjectType.Enum> internalValueMap = new Internal.EnumLiteMap<Cenarius.ObjectType.Enum>() {
            public Cenarius.ObjectType.Enum findValueByNumber(int number) {
               return Cenarius.ObjectType.Enum.forNumber(number);
            }
         };
         private static final Cenarius.ObjectType.Enum[] VALUES = values();
         private final int value;

         public final int getNumber() {
            if (this == UNRECOGNIZED) {
               throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            } else {
               return this.value;
            }
         }

         @Deprecated
         public static Cenarius.ObjectType.Enum valueOf(int value) {
            return forNumber(value);
         }

         public static Cenarius.ObjectType.Enum forNumber(int value) {
            switch(value) {
            case 0:
               return UNKNOWN;
            case 1:
               return MOMENT;
            case 2:
               return SUMMARY;
            case 3:
               return GROUP_MESSAGE;
            case 4:
               return COMMENT;
            case 5:
               return LINK;
            default:
               return null;
            }
         }

         public static Internal.EnumLiteMap<Cenarius.ObjectType.Enum> internalGetValueMap() {
            return internalValueMap;
         }

         public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(this.ordinal());
         }

         public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
         }

         public static final Descriptors.EnumDescriptor getDescriptor() {
            return Cenarius.ObjectType.getDescriptor().getEnumTypes().get(0);
         }

         public static Cenarius.ObjectType.Enum valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
               throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            } else {
               return desc.getIndex() == -1 ? UNRECOGNIZED : VALUES[desc.getIndex()];
            }
         }

         private Enum(int value) {
            this.value = value;
         }
      }

      public static final class Builder extends GeneratedMessageV3.Builder<Cenarius.ObjectType.Builder> implements ObjectTypeOrBuilder {
         public static final Descriptors.Descriptor getDescriptor() {
            return Cenarius.internal_static_pb_consts_ObjectType_descriptor;
         }

         protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Cenarius.internal_static_pb_consts_ObjectType_fieldAccessorTable.ensureFieldAccessorsInitialized(ObjectType.class, Cenarius.ObjectType.Builder.class);
         }

         private Builder() {
            this.maybeForceBuilderInitialization();
         }

         private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
         }

         private void maybeForceBuilderInitialization() {
            boolean alwaysUse = Cenarius.ObjectType.alwaysUseFieldBuilders;
         }

         public Cenarius.ObjectType.Builder clear() {
            super.clear();
            return this;
         }

         public Descriptors.Descriptor getDescriptorForType() {
            return Cenarius.internal_static_pb_consts_ObjectType_descriptor;
         }

         public ObjectType getDefaultInstanceForType() {
            return ObjectType.getDefaultInstance();
         }

         public ObjectType build() {
            ObjectType result = this.buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         public ObjectType buildPartial() {
            ObjectType result = new ObjectType(this);
            this.onBuilt();
            return result;
         }

         public Cenarius.ObjectType.Builder clone() {
            return super.clone();
         }

         public Cenarius.ObjectType.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
         }

         public Cenarius.ObjectType.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
         }

         public Cenarius.ObjectType.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
         }

         public Cenarius.ObjectType.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
         }

         public Cenarius.ObjectType.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
         }

         public Cenarius.ObjectType.Builder mergeFrom(Message other) {
            if (other instanceof ObjectType) {
               return this.mergeFrom((ObjectType)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         public Cenarius.ObjectType.Builder mergeFrom(ObjectType other) {
            if (other == ObjectType.getDefaultInstance()) {
               return this;
            } else {
               this.mergeUnknownFields(other.unknownFields);
               this.onChanged();
               return this;
            }
         }

         public final boolean isInitialized() {
            return true;
         }

         public Cenarius.ObjectType.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            ObjectType unfinished = null;

            ObjectType parsed;
            try {
               parsed = Cenarius.ObjectType.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               unfinished = (ObjectType)e.getUnfinishedMessage();
               throw e.unwrapIOException();
            } finally {
               if (unfinished != null) {
                  this.mergeFrom(unfinished);
               }

            }

            if (parsed != null) {
               this.mergeFrom(parsed);
            }

            return this;
         }

         public final Cenarius.ObjectType.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
         }

         public final Cenarius.ObjectType.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
         }
      }
   }

   public interface ObjectTypeOrBuilder extends MessageOrBuilder {
   }

   public static final class MomentPostType extends GeneratedMessageV3 implements MomentPostTypeOrBuilder {
      private static final long serialVersionUID = 0L;
      private byte memoizedIsInitialized;
      private static final MomentPostType DEFAULT_INSTANCE = new MomentPostType();
      private static final Parser<MomentPostType> PARSER = new AbstractParser<MomentPostType>() {
         public MomentPostType parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new MomentPostType(input, extensionRegistry);
         }
      };

      private MomentPostType(GeneratedMessageV3.Builder<?> builder) {
         super(builder);
         this.memoizedIsInitialized = -1;
      }

      private MomentPostType() {
         this.memoizedIsInitialized = -1;
      }

      public final UnknownFieldSet getUnknownFields() {
         return this.unknownFields;
      }

      private MomentPostType(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         this();
         if (extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
               while(!done) {
                  try {
                     int tag = input.readTag();
                     if (tag != 0) {
                        if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                           done = true;
                        }
                        continue;
                     }

                     done = true;
                  } catch (InvalidProtocolBufferException e) {
                     throw e.setUnfinishedMessage(this);
                  } catch (IOException e) {
                     throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                  }
               }
            } finally {
               this.unknownFields = unknownFieldsBuilder.build();
               this.makeExtensionsImmutable();
            }

         }
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return Cenarius.internal_static_pb_consts_MomentPostType_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return Cenarius.internal_static_pb_consts_MomentPostType_fieldAccessorTable.ensureFieldAccessorsInitialized(MomentPostType.class, Builder.class);
      }

      public final boolean isInitialized() {
         byte isInitialized = this.memoizedIsInitialized;
         if (isInitialized == 1) {
            return true;
         } else if (isInitialized == 0) {
            return false;
         } else {
            this.memoizedIsInitialized = 1;
            return true;
         }
      }

      public void writeTo(CodedOutputStream output) throws IOException {
         this.unknownFields.writeTo(output);
      }

      public int getSerializedSize() {
         int size = this.memoizedSize;
         if (size != -1) {
            return size;
         } else {
            size = 0;
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
         }
      }

      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         } else if (!(obj instanceof MomentPostType)) {
            return super.equals(obj);
         } else {
            MomentPostType other = (MomentPostType)obj;
            if (!this.unknownFields.equals(other.unknownFields)) {
               return false;
            } else {
               return true;
            }
         }
      }

      public int hashCode() {
         if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
         } else {
            int hash = 779 + getDescriptor().hashCode();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
         }
      }

      public static MomentPostType parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static MomentPostType parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static MomentPostType parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static MomentPostType parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static MomentPostType parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static MomentPostType parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static MomentPostType parseFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static MomentPostType parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static MomentPostType parseDelimitedFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static MomentPostType parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static MomentPostType parseFrom(CodedInputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static MomentPostType parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Cenarius.MomentPostType.Builder newBuilderForType() {
         return newBuilder();
      }

      public static Cenarius.MomentPostType.Builder newBuilder() {
         return DEFAULT_INSTANCE.toBuilder();
      }

      public static Cenarius.MomentPostType.Builder newBuilder(MomentPostType prototype) {
         return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      public Cenarius.MomentPostType.Builder toBuilder() {
         return this == DEFAULT_INSTANCE ? new Cenarius.MomentPostType.Builder() : (new Cenarius.MomentPostType.Builder()).mergeFrom(this);
      }

      protected Cenarius.MomentPostType.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
         Cenarius.MomentPostType.Builder builder = new Cenarius.MomentPostType.Builder(parent);
         return builder;
      }

      public static MomentPostType getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<MomentPostType> parser() {
         return PARSER;
      }

      public Parser<MomentPostType> getParserForType() {
         return PARSER;
      }

      public MomentPostType getDefaultInstanceForType() {
         return DEFAULT_INSTANCE;
      }

      public static enum Enum implements ProtocolMessageEnum {
         UNKNOWN(0),
         TEXT(1),
         SUMMARY(2),
         LINK(3),
         UNRECOGNIZED(-1);

         public static final int UNKNOWN_VALUE = 0;
         public static final int TEXT_VALUE = 1;
         public static final int SUMMARY_VALUE = 2;
         public static final int LINK_VALUE = 3;
         private static final Internal.EnumLiteMap<Cenarius.MomentPostType.Enum> internalValueMap = new Internal.EnumLiteMap<Cenarius.MomentPostType.Enum>() {
            public Cenarius.MomentPostType.Enum findValueByNumber(int number) {
               return Cenarius.MomentPostType.Enum.forNumber(number);
            }
         };
         private static final Cenarius.MomentPostType.Enum[] VALUES = values();
         private final int value;

         public final int getNumber() {
            if (this == UNRECOGNIZED) {
               throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            } else {
               return this.value;
            }
         }

         @Deprecated
         public static Cenarius.MomentPostType.Enum valueOf(int value) {
            return forNumber(value);
         }

         public static Cenarius.MomentPostType.Enum forNumber(int value) {
            switch(value) {
            case 0:
               return UNKNOWN;
            case 1:
               return TEXT;
            case 2:
               return SUMMARY;
            case 3:
               return LINK;
            default:
               return null;
            }
         }

         public static Internal.EnumLiteMap<Cenarius.MomentPostType.Enum> internalGetValueMap() {
            return internalValueMap;
         }

         public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(this.ordinal());
         }

         public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
         }

         public static final Descriptors.EnumDescriptor getDescriptor() {
            return Cenarius.MomentPostType.getDescriptor().getEnumTypes().get(0);
         }

         public static Cenarius.MomentPostType.Enum valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
               throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            } else {
               return desc.getIndex() == -1 ? UNRECOGNIZED : VALUES[desc.getIndex()];
            }
         }

         private Enum(int value) {
            this.value = value;
         }
      }

      public static final class Builder extends GeneratedMessageV3.Builder<Cenarius.MomentPostType.Builder> implements MomentPostTypeOrBuilder {
         public static final Descriptors.Descriptor getDescriptor() {
            return Cenarius.internal_static_pb_consts_MomentPostType_descriptor;
         }

         protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Cenarius.internal_static_pb_consts_MomentPostType_fieldAccessorTable.ensureFieldAccessorsInitialized(MomentPostType.class, Cenarius.MomentPostType.Builder.class);
         }

         private Builder() {
            this.maybeForceBuilderInitialization();
         }

         private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
         }

         private void maybeForceBuilderInitialization() {
            boolean alwaysUse = Cenarius.MomentPostType.alwaysUseFieldBuilders;
         }

         public Cenarius.MomentPostType.Builder clear() {
            super.clear();
            return this;
         }

         public Descriptors.Descriptor getDescriptorForType() {
            return Cenarius.internal_static_pb_consts_MomentPostType_descriptor;
         }

         public MomentPostType getDefaultInstanceForType() {
            return MomentPostType.getDefaultInstance();
         }

         public MomentPostType build() {
            MomentPostType result = this.buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         public MomentPostType buildPartial() {
            MomentPostType result = new MomentPostType(this);
            this.onBuilt();
            return result;
         }

         public Cenarius.MomentPostType.Builder clone() {
            return super.clone();
         }

         public Cenarius.MomentPostType.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
         }

         public Cenarius.MomentPostType.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
         }

         public Cenarius.MomentPostType.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
         }

         public Cenarius.MomentPostType.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
         }

         public Cenarius.MomentPostType.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
         }

         public Cenarius.MomentPostType.Builder mergeFrom(Message other) {
            if (other instanceof MomentPostType) {
               return this.mergeFrom((MomentPostType)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         public Cenarius.MomentPostType.Builder mergeFrom(MomentPostType other) {
            if (other == MomentPostType.getDefaultInstance()) {
               return this;
            } else {
               this.mergeUnknownFields(other.unknownFields);
               this.onChanged();
               return this;
            }
         }

         public final boolean isInitialized() {
            return true;
         }

         public Cenarius.MomentPostType.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            MomentPostType unfinished = null;

            MomentPostType parsed;
            try {
               parsed = Cenarius.MomentPostType.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               unfinished = (MomentPostType)e.getUnfinishedMessage();
               throw e.unwrapIOException();
            } finally {
               if (unfinished != null) {
                  this.mergeFrom(unfinished);
               }

            }

            if (parsed != null) {
               this.mergeFrom(parsed);
            }

            return this;
         }

         public final Cenarius.MomentPostType.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
         }

         public final Cenarius.MomentPostType.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
         }
      }
   }

   public interface MomentPostTypeOrBuilder extends MessageOrBuilder {
   }
}
